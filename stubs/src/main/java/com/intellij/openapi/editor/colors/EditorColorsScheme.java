// Stand-in for the IDE platform: a color scheme mapping text attribute keys to attributes.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public interface EditorColorsScheme {
  TextAttributes getAttributes(TextAttributesKey key);

  /** The scheme's editor font of a type: the platform's monospaced font at 12 points. */
  default java.awt.Font getFont(EditorFontType fontType) {
    int style = fontType == null ? java.awt.Font.PLAIN : switch (fontType.name()) {
      case "BOLD" -> java.awt.Font.BOLD;
      case "ITALIC" -> java.awt.Font.ITALIC;
      case "BOLD_ITALIC" -> java.awt.Font.BOLD | java.awt.Font.ITALIC;
      default -> java.awt.Font.PLAIN;
    };
    return new java.awt.Font(java.awt.Font.MONOSPACED, style, 12);
  }

  default String getName() {
    return "Default";
  }
}
