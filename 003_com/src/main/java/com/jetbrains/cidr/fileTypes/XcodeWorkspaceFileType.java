/*
 * Declares xcworkspace directories through one shared instance with a fixed name, a localized
 * description and a workspace icon. Like the xcodeproj type, it is marked binary and read-only.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.openapi.fileTypes.DirectoryFileType;
import com.jetbrains.cidr.AppCodeBundle;

import icons.AppcodeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class XcodeWorkspaceFileType implements DirectoryFileType {
  public static final XcodeWorkspaceFileType INSTANCE = new XcodeWorkspaceFileType();

  /**
   * Private so that INSTANCE stays the only object of this type.
   */
  private XcodeWorkspaceFileType() {
  }

  @Override
  @NotNull
  public String getName() {
    return "XcodeWorkspace";
  }

  @NotNull
  @Override
  public String getDescription() {
    return AppCodeBundle.message("filetype.xcode.workspace.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return "xcworkspace";
  }

  @Override
  public Icon getIcon() {
    return AppcodeIcons.AppCodeWorkspace;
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
