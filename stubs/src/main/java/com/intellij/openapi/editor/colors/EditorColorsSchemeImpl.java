// Stand-in for the IDE platform: a color scheme keeping what is set on it; a key not set has the attributes its base
// gives (a key's own defaults for the bundled default scheme, none for the global scheme).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Attributes and colors set here override the base function and the key's default color, which
 * answer only keys never set, so a key set to null answers null.
 */
public class EditorColorsSchemeImpl implements EditorColorsScheme {
  private final Function<TextAttributesKey, TextAttributes> myBase;
  private Map<TextAttributesKey, TextAttributes> myAttributes = new HashMap<>();
  private Map<ColorKey, Color> myColors = new HashMap<>();
  private String myName;
  private FontPreferences myFontPreferences = new FontPreferences();
  private FontPreferences myConsoleFontPreferences = new FontPreferences();
  private float myLineSpacing = 1f;
  private float myConsoleLineSpacing = 1f;

  public EditorColorsSchemeImpl(String name, Function<TextAttributesKey, TextAttributes> base) {
    myName = name;
    myBase = base;
  }

  @Override
  public TextAttributes getAttributes(TextAttributesKey key) {
    return myAttributes.containsKey(key) ? myAttributes.get(key) : myBase.apply(key);
  }

  @Override
  public void setAttributes(TextAttributesKey key, TextAttributes attributes) {
    myAttributes.put(key, attributes);
  }

  @Override
  public Color getColor(ColorKey key) {
    return myColors.containsKey(key) ? myColors.get(key) : key.getDefaultColor();
  }

  @Override
  public void setColor(ColorKey key, Color color) {
    myColors.put(key, color);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public FontPreferences getFontPreferences() {
    return myFontPreferences;
  }

  @Override
  public void setFontPreferences(FontPreferences preferences) {
    myFontPreferences = preferences;
  }

  public float getLineSpacing() {
    return myLineSpacing;
  }

  @Override
  public void setLineSpacing(float lineSpacing) {
    myLineSpacing = lineSpacing;
  }

  public FontPreferences getConsoleFontPreferences() {
    return myConsoleFontPreferences;
  }

  @Override
  public void setConsoleFontPreferences(FontPreferences preferences) {
    myConsoleFontPreferences = preferences;
  }

  public float getConsoleLineSpacing() {
    return myConsoleLineSpacing;
  }

  @Override
  public void setConsoleLineSpacing(float lineSpacing) {
    myConsoleLineSpacing = lineSpacing;
  }

  @Override
  public Object clone() {
    EditorColorsSchemeImpl copy = new EditorColorsSchemeImpl(myName, myBase);
    copy.myAttributes = new HashMap<>(myAttributes);
    copy.myColors = new HashMap<>(myColors);
    // The copy shares these FontPreferences objects with the original, so a font registered on one
    // shows in both, whereas the platform's clone copies them.
    copy.myFontPreferences = myFontPreferences;
    copy.myConsoleFontPreferences = myConsoleFontPreferences;
    copy.myLineSpacing = myLineSpacing;
    copy.myConsoleLineSpacing = myConsoleLineSpacing;
    return copy;
  }
}
