// Stand-in for the IDE platform: a color scheme: its name, the attributes of text attribute keys, colors, the editor and
// console fonts (EditorColorsSchemeImpl keeps them).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

public interface EditorColorsScheme extends Cloneable {
  TextAttributes getAttributes(TextAttributesKey key);

  void setAttributes(TextAttributesKey key, TextAttributes attributes);

  Color getColor(ColorKey key);

  void setColor(ColorKey key, Color color);

  void setName(String name);

  FontPreferences getFontPreferences();

  void setFontPreferences(FontPreferences preferences);

  void setLineSpacing(float lineSpacing);

  void setConsoleFontPreferences(FontPreferences preferences);

  void setConsoleLineSpacing(float lineSpacing);

  /** A copy that changes independently of this scheme. */
  Object clone();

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
