/*
 * Singleton file type that binds the swift extension and its icon to the Swift language.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.swift.SwiftLanguage;

import icons.SwiftIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class SwiftFileType extends LanguageFileType {

  public static final SwiftFileType INSTANCE = new SwiftFileType();
  @NlsSafe public static final String EXT = "swift";

  /**
   * The constructor is private, so INSTANCE is the only instance.
   */
  private SwiftFileType() {
    super(SwiftLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // The name and the description both come from the language's display name, so they always
    // match.
    return getLanguage().getDisplayName();
  }

  @NotNull
  @Override
  public String getDescription() {
    return getLanguage().getDisplayName();
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return EXT;
  }

  @Override
  public Icon getIcon() {
    return SwiftIcons.FileType_swift;
  }
}
