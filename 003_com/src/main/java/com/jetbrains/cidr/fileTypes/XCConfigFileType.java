/*
 * Declares Xcode configuration files as a read-only text type. One shared instance gives the
 * xcconfig extension, a localized description, the platform config icon and a fixed UTF-8 charset.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class XCConfigFileType implements FileType {
  public static final XCConfigFileType INSTANCE = new XCConfigFileType();

  private XCConfigFileType() {
  }

  @Override
  @NotNull
  public String getName() {
    // The name "xconfig" differs from the default extension "xcconfig", so code that looks this
    // type up by name must use this exact string.
    return "xconfig";
  }

  @NotNull
  @Override
  public String getDescription() {
    return AppCodeBundle.message("filetype.xcode.configuration.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return "xcconfig";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Config;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  /**
   * Although the content is text rather than binary, files of this type are still flagged
   * read-only.
   */
  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public String getCharset(@NotNull VirtualFile file, final byte @NotNull [] content) {
    return "UTF-8";
  }
}
