// Stand-in for the C-family engine: tells whether a text is a C-family identifier.
package com.jetbrains.cidr.lang.util;

import java.util.Set;

public final class OCNamesValidator {
  private static final Set<String> KEYWORDS = Set.of(
    "auto", "break", "case", "char", "const", "continue", "default", "do", "double", "else", "enum", "extern",
    "float", "for", "goto", "if", "inline", "int", "long", "register", "restrict", "return", "short", "signed",
    "sizeof", "static", "struct", "switch", "typedef", "union", "unsigned", "void", "volatile", "while",
    "_Bool", "_Complex", "_Imaginary", "id", "self", "super", "nil", "YES", "NO");

  private OCNamesValidator() {
  }

  public static boolean isIdentifier(String text) {
    if (text == null || text.isEmpty() || KEYWORDS.contains(text)) return false;
    if (!Character.isJavaIdentifierStart(text.charAt(0)) || text.charAt(0) == '$') return false;
    for (int i = 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (!Character.isJavaIdentifierPart(c) || c == '$') return false;
    }
    return true;
  }
}
