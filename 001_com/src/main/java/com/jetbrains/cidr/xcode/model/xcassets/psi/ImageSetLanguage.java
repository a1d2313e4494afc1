/*
 * Declares one shared language instance with the identifier Xcode Asset Catalog.
 */
package com.jetbrains.cidr.xcode.model.xcassets.psi;

import com.intellij.lang.Language;

public class ImageSetLanguage extends Language {
  public static final ImageSetLanguage INSTANCE = new ImageSetLanguage();

  private ImageSetLanguage() {
    super("Xcode Asset Catalog");
  }
}
