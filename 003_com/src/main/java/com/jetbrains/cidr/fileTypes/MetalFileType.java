/*
 * Declares Metal source files as a plain-text file type. One shared instance supplies a fixed
 * name, a sentence-case localized description, the metal extension and an icon, and decodes every
 * file as UTF-8.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;

import icons.AppcodeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class MetalFileType implements FileType {
  public static final MetalFileType INSTANCE = new MetalFileType();

  private MetalFileType() {
  }

  @Override
  @NotNull
  public String getName() {
    return "Metal";
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getDescription() {
    return AppCodeBundle.message("filetype.metal.language.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return "metal";
  }

  @Override
  public Icon getIcon() {
    return AppcodeIcons.Metal;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  /**
   * Ignores both the file and its bytes, so content in any other encoding is still decoded as
   * UTF-8.
   */
  @Override
  public String getCharset(@NotNull VirtualFile file, final byte @NotNull [] content) {
    return "UTF-8";
  }
}
