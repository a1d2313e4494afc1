// Stand-in for the IDE platform: gives the title and the tooltip of a file's editor tab (editorTabTitleProvider); null
// leaves them to the next provider, then to the file's name and path.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorTabTitleProvider {
  ExtensionPointName<EditorTabTitleProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorTabTitleProvider");

  String getEditorTabTitle(Project project, VirtualFile file);

  default String getEditorTabTooltipText(Project project, VirtualFile file) {
    return null;
  }
}
