// Stand-in for the IDE platform: an item presentation with text attributes.
package com.intellij.navigation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface ColoredItemPresentation extends ItemPresentation {
  TextAttributesKey getTextAttributesKey();
}
