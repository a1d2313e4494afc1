// Stand-in for the IDE platform: a page of the color settings (the text attribute keys it lists; the tags of its demo
// text and the keys they stand for).
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.Map;

public interface ColorSettingsPage {
  AttributesDescriptor[] getAttributeDescriptors();

  default Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    return null;
  }
}
