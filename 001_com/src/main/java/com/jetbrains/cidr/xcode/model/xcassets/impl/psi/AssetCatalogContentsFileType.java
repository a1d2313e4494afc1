/*
 * Registers a JSON file type that is matched only by the exact file name Contents.json rather than
 * by extension, so these files get JSON language support under their own type name.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogContentsFileType extends LanguageFileType {
  /**
   * The one shared instance; the private constructor keeps it the only one.
   */
  public static final FileType TYPE = new AssetCatalogContentsFileType();

  private AssetCatalogContentsFileType() {
    super(JsonLanguage.INSTANCE);
  }

  /**
   * Gives the shared TYPE to the consumer with an exact-name matcher, so only files named exactly
   * Contents.json get this type.
   */
  static void createFileType(final FileTypeConsumer consumer) {
    consumer.consume(TYPE, new ExactFileNameMatcher("Contents.json"));
  }

  @Override
  @NotNull
  public String getName() {
    return "Asset Catalog Contents";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Asset Catalog Contents";
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return "json";
  }

  @Override
  @Nullable
  public Icon getIcon() {
    // Returning null leaves this type with no icon of its own.
    return null;
  }
}
