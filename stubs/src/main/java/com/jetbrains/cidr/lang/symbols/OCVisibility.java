// Stand-in for the C-family engine: the visibility of a member (Objective-C instance variables, C++ members).
package com.jetbrains.cidr.lang.symbols;

public enum OCVisibility {
  PUBLIC, PROTECTED, PRIVATE, PACKAGE;

  /** The keyword as written in an access label (`private`). */
  @Override
  public String toString() {
    return name().toLowerCase(java.util.Locale.ROOT);
  }

  /** The visibility a C++ access label (`public:`, `protected`, ...) gives, or null for another element. */
  public static OCVisibility getVisibilityFromElement(com.intellij.psi.PsiElement element) {
    String text = element.getText().trim();
    if (text.endsWith(":")) text = text.substring(0, text.length() - 1).trim();
    switch (text) {
      case "public": return PUBLIC;
      case "protected": return PROTECTED;
      case "private": return PRIVATE;
      default: return null;
    }
  }
}
