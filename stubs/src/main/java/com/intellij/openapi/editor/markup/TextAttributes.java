// Stand-in for the IDE platform: colors and font style of a piece of text.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

/**
 * Has no equals or hashCode, so copies compare by identity, unlike the platform's class.
 */
public class TextAttributes {
  /** Marks a range whose lower-layer colors are erased. */
  public static final TextAttributes ERASE_MARKER = new TextAttributes();

  private Color myForegroundColor;
  private Color myBackgroundColor;
  private int myFontType;
  private EffectType myEffectType;

  public TextAttributes() {
    this(null, null, Font.PLAIN);
  }

  /**
   * The effect color and effect type are ignored here; the platform's class keeps both.
   */
  public TextAttributes(Color foreground, Color background, Color effectColor, EffectType effectType, int fontType) {
    this(foreground, background, fontType);
  }

  public TextAttributes(Color foreground, Color background, int fontType) {
    myForegroundColor = foreground;
    myBackgroundColor = background;
    myFontType = fontType;
  }

  public Color getForegroundColor() {
    return myForegroundColor;
  }

  public void setForegroundColor(Color color) {
    myForegroundColor = color;
  }

  @Override
  public TextAttributes clone() {
    TextAttributes copy = new TextAttributes(myForegroundColor, myBackgroundColor, myFontType);
    copy.myEffectType = myEffectType;
    return copy;
  }

  public Color getBackgroundColor() {
    return myBackgroundColor;
  }

  public void setBackgroundColor(Color color) {
    myBackgroundColor = color;
  }

  public int getFontType() {
    return myFontType;
  }

  public void setFontType(int fontType) {
    myFontType = fontType;
  }

  public EffectType getEffectType() {
    return myEffectType;
  }

  public void setEffectType(EffectType effectType) {
    myEffectType = effectType;
  }
}
