// Stand-in for the IDE platform: access to the current color scheme (the default scheme: each key's own defaults, through fallbacks).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public final class EditorColorsUtil {
  private static final EditorColorsScheme DEFAULT_SCHEME = new EditorColorsSchemeImpl(EditorColorsManager.DEFAULT_SCHEME_NAME, EditorColorsUtil::defaultAttributes);

  /** A key's own default attributes, else its fallback's; empty ones where none has any. */
  static TextAttributes defaultAttributes(TextAttributesKey key) {
    for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
      TextAttributes attributes = k.getDefaultAttributes();
      if (attributes != null) return attributes;
    }
    return new TextAttributes();
  }

  private EditorColorsUtil() {
  }

  public static EditorColorsScheme getGlobalOrDefaultColorScheme() {
    return DEFAULT_SCHEME;
  }
}
