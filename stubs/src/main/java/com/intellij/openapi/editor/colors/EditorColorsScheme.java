// Stand-in for the IDE platform: a color scheme mapping text attribute keys to attributes.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public interface EditorColorsScheme {
  TextAttributes getAttributes(TextAttributesKey key);

  default String getName() {
    return "Default";
  }
}
