// Stand-in for the IDE platform: the name of a color in the color scheme, with an optional default.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys are shared by name: creating one again returns the first key, and the later default color
 * is ignored.
 */
public final class ColorKey {
  private static final Map<String, ColorKey> ourRegistry = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final Color myDefaultColor;

  private ColorKey(String externalName, Color defaultColor) {
    myExternalName = externalName;
    myDefaultColor = defaultColor;
  }

  public static ColorKey createColorKey(String externalName) {
    return ourRegistry.computeIfAbsent(externalName, n -> new ColorKey(n, null));
  }

  public static ColorKey createColorKey(String externalName, Color defaultColor) {
    return ourRegistry.computeIfAbsent(externalName, n -> new ColorKey(n, defaultColor));
  }

  public String getExternalName() {
    return myExternalName;
  }

  public Color getDefaultColor() {
    return myDefaultColor;
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
