// Stand-in for the IDE platform: the color schemes (one global default scheme with no attributes set).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorColorsManager {
  public static final String DEFAULT_SCHEME_NAME = "Default";
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final Map<String, EditorColorsScheme> schemes = new ConcurrentHashMap<>();
  private final EditorColorsScheme global = key -> null;

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() { return global; }
  public EditorColorsScheme getScheme(String schemeName) { return schemes.getOrDefault(schemeName, global); }
  public void addColorsScheme(EditorColorsScheme scheme) { schemes.put(scheme.getName(), scheme); }

  public TextAttributes getAttributes(TextAttributesKey key) { return global.getAttributes(key); }
}
