// Stand-in for the IDE platform: access to the current color scheme (the default scheme: each key's own defaults, through fallbacks).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public final class EditorColorsUtil {
  private static final EditorColorsScheme DEFAULT_SCHEME = key -> {
    for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
      TextAttributes attributes = k.getDefaultAttributes();
      if (attributes != null) return attributes;
    }
    return new TextAttributes();
  };

  private EditorColorsUtil() {
  }

  public static EditorColorsScheme getGlobalOrDefaultColorScheme() {
    return DEFAULT_SCHEME;
  }
}
