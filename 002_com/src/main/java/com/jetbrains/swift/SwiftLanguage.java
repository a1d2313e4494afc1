/*
 * Defines one case-sensitive language with the ID "Swift"; the private constructor makes INSTANCE
 * its only instance.
 */
package com.jetbrains.swift;

import com.intellij.lang.Language;

public class SwiftLanguage extends Language {

  public static final SwiftLanguage INSTANCE = new SwiftLanguage();

  private SwiftLanguage() {
    super("Swift");
  }

  @Override
  public boolean isCaseSensitive() {
    return true;
  }

}
