// Stand-in for the IDE platform: text attribute keys of plain text.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class HighlighterColors {
  private HighlighterColors() {
  }

  public static final TextAttributesKey TEXT = TextAttributesKey.createTextAttributesKey("TEXT");
  public static final TextAttributesKey BAD_CHARACTER = TextAttributesKey.createTextAttributesKey("BAD_CHARACTER");
}
