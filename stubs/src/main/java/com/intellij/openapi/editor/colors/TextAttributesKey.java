// Stand-in for the IDE platform: the name of a text style, with an optional fallback key and default attributes.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys are shared by name, and the first call for a name fixes its fallback and defaults: later
 * calls return that key unchanged, so a key first made by find keeps neither.
 */
public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  private static final Map<String, TextAttributesKey> ourRegistry = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final TextAttributesKey myFallbackKey;
  private final TextAttributes myDefaultAttributes;

  private TextAttributesKey(String externalName, TextAttributesKey fallbackKey, TextAttributes defaultAttributes) {
    myExternalName = externalName;
    myFallbackKey = fallbackKey;
    myDefaultAttributes = defaultAttributes;
  }

  public static TextAttributesKey find(String externalName) {
    return ourRegistry.computeIfAbsent(externalName, n -> new TextAttributesKey(n, null, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return find(externalName);
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    return ourRegistry.computeIfAbsent(externalName, n -> new TextAttributesKey(n, fallbackAttributeKey, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
    return ourRegistry.computeIfAbsent(externalName, n -> new TextAttributesKey(n, null, defaultAttributes));
  }

  public String getExternalName() {
    return myExternalName;
  }

  public TextAttributesKey getFallbackAttributeKey() {
    return myFallbackKey;
  }

  public TextAttributes getDefaultAttributes() {
    return myDefaultAttributes;
  }

  @Override
  public int compareTo(TextAttributesKey key) {
    return myExternalName.compareTo(key.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
