/*
 * Declares the NIB file type: binary files with default extension nib, shown with the icon shared
 * with XIB files. When the user asks for the associated application, opening is delegated to
 * IBUtils. One shared instance, INSTANCE, is exposed, and the protected constructor leaves making
 * others to subclasses.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;

import javax.swing.Icon;

/**
 * Compiled Interface Builder files (.nib): binary, shown with the XIB icon and opened in Interface Builder.
 */
public class NibFileType implements INativeFileType {
  public static final FileType INSTANCE = new NibFileType();

  protected NibFileType() {
  }

  @Override
  public String getName() {
    return "NIB";
  }

  @Override
  public String getDescription() {
    return "NIB files";
  }

  @Override
  public String getDefaultExtension() {
    return "nib";
  }

  @Override
  public Icon getIcon() {
    // Reuses the XIB icon, so compiled and source Interface Builder files look alike in the
    // project view.
    return XibFileType.ICON;
  }

  @Override
  public boolean isBinary() {
    return true;
  }

  @Override
  public boolean useNativeIcon() {
    // False makes the IDE show getIcon's icon instead of the system's native icon for the file.
    return false;
  }

  @Override
  public boolean openFileInAssociatedApplication(Project project, VirtualFile file) {
    // Whatever IBUtils returns is reported as whether the file was opened.
    return IBUtils.openFileInIB(project, file);
  }
}
