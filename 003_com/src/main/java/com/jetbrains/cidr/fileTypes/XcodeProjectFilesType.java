/*
 * Describes a text file type for Xcode project and workspace content. It is shown with the XML
 * icon, flagged read-only and always decoded as UTF-8.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class XcodeProjectFilesType implements FileType {
  public static final XcodeProjectFilesType INSTANCE = new XcodeProjectFilesType();

  private XcodeProjectFilesType() {
  }

  @Override
  @NotNull
  public String getName() {
    return "XCodeProjectFiles";
  }

  @NotNull
  @Override
  public String getDescription() {
    return AppCodeBundle.message("filetype.xcode.project.and.workspace.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    // The empty string means this type declares no default extension; @NotNull rules out returning
    // null instead.
    return "";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Xml;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  /**
   * The file and content arguments are ignored, so any bytes are read as UTF-8.
   */
  @Override
  public String getCharset(@NotNull VirtualFile file, final byte @NotNull [] content) {
    return "UTF-8";
  }
}
