/*
 * Registers a JSON-language file type matched by the exact name "Contents.json", so asset catalog
 * contents files get their own name, display name and description while still parsing as JSON. The
 * single instance in TYPE is the one handed to the consumer.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.cidr.AppCodeBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class AssetCatalogContentsFileType extends LanguageFileType {
  /**
   * The constructor is private, so this field holds the only instance.
   */
  public static final FileType TYPE = new AssetCatalogContentsFileType();

  private AssetCatalogContentsFileType() {
    super(JsonLanguage.INSTANCE, true);
  }

  static void createFileType(final FileTypeConsumer consumer) {
    // Matching is by the whole file name, not by extension, so other .json files keep their usual
    // type.
    consumer.consume(AssetCatalogContentsFileType.TYPE, new ExactFileNameMatcher("Contents.json"));
  }

  @NotNull
  @Override
  public String getName() {
    return "Asset Catalog Contents";
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return AppCodeBundle.message("filetype.xcassets.catalog.contents.display.name");
  }

  @NotNull
  @Override
  public String getDescription() {
    return AppCodeBundle.message("filetype.xcassets.catalog.contents.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "json";
  }

  @Override
  public Icon getIcon() {
    // No icon of its own is supplied.
    return null;
  }
}
