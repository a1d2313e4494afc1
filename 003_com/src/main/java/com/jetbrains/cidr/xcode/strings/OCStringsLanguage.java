package com.jetbrains.cidr.xcode.strings;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

/**
 * The language of {@code .strings} files ({@code "key" = "value";} localization tables).
 */
public final class OCStringsLanguage extends Language {
  private static final OCStringsLanguage INSTANCE = new OCStringsLanguage();

  private OCStringsLanguage() {
    super("Strings");
  }

  @NotNull
  public static OCStringsLanguage getInstance() {
    return INSTANCE;
  }
}
