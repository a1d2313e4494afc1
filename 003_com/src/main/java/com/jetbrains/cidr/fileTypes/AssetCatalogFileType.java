/*
 * Describes Xcode asset catalog directories to the IntelliJ file type system. One shared instance
 * reports a fixed name, a localized description, the xcassets extension and an icon, and marks the
 * type binary and read-only.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.openapi.fileTypes.DirectoryFileType;
import com.jetbrains.cidr.AppCodeBundle;

import icons.AppcodeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class AssetCatalogFileType implements DirectoryFileType {
  public static final AssetCatalogFileType INSTANCE = new AssetCatalogFileType();

  /**
   * Private so that INSTANCE stays the only object of this type.
   */
  private AssetCatalogFileType() {
  }

  @Override
  @NotNull
  public String getName() {
    return "Xcode Assets";
  }

  @NotNull
  @Override
  public String getDescription() {
    return AppCodeBundle.message("filetype.xcode.asset.catalog.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return "xcassets";
  }

  @Override
  public Icon getIcon() {
    return AppcodeIcons.Assets;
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
