/*
 * Extension point through which a plugin can take over opening Interface Builder files. The static
 * helper consults only the first registered extension and reports false when none exists or when
 * it declines the file.
 */
package com.jetbrains.cidr.interfaceBuilder;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class IBEditorAcceptor {
    public static final ExtensionPointName<IBEditorAcceptor> EP_NAME = ExtensionPointName.create("appcode.designer.editorAcceptor");

    public abstract boolean openFileInEditor(Project project, VirtualFile file);

    public static boolean acceptOpenFileInEditor(Project project, VirtualFile file) {
      IBEditorAcceptor interfaceEditorAcceptor = EP_NAME.findExtension(IBEditorAcceptor.class);
      // A missing extension short-circuits to false, so callers can fall back to another way of
      // opening the file.
      return interfaceEditorAcceptor != null && interfaceEditorAcceptor.openFileInEditor(project, file);
    }
}
