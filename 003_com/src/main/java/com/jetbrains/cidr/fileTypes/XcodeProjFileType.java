/*
 * Declares xcodeproj directories as a binary, read-only file type. It exposes one shared instance
 * plus an extension constant, which getDefaultExtension returns.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.openapi.fileTypes.DirectoryFileType;
import com.jetbrains.cidr.AppCodeBundle;

import icons.AppcodeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class XcodeProjFileType implements DirectoryFileType {
  @NotNull
  public static final XcodeProjFileType INSTANCE = new XcodeProjFileType();
  /**
   * Public so other code can match the xcodeproj extension without going through INSTANCE, and
   * kept in one place so that value and the default extension cannot drift apart.
   */
  @NotNull
  @NonNls
  public static final String EXTENSION = "xcodeproj";

  private XcodeProjFileType() {
  }

  @Override
  @NotNull
  public String getName() {
    return "XCodeProject";
  }

  @NotNull
  @Override
  public String getDescription() {
    return AppCodeBundle.message("filetype.xcode.project.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return AppcodeIcons.AppCodeProject;
  }

  @Override
  public boolean isBinary() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }
}
