// Stand-in for the IDE platform: a file type whose files open in another application (here: Xcode).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface INativeFileType extends FileType {
  /** Opens the file in its application; false when that fails. */
  boolean openFileInAssociatedApplication(Project project, VirtualFile file);

  /** Whether the system's icon stands for the type. */
  boolean useNativeIcon();
}
