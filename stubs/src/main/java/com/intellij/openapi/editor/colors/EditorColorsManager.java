// Stand-in for the IDE platform: the color schemes: the global scheme (no attributes set), the bundled default scheme
// (each key's own defaults) and the schemes added.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorColorsManager {
  public static final String DEFAULT_SCHEME_NAME = "Default";
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final Map<String, EditorColorsScheme> schemes = new ConcurrentHashMap<>();
  private final EditorColorsScheme global = new EditorColorsSchemeImpl(DEFAULT_SCHEME_NAME, key -> null);

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() { return global; }
  public EditorColorsScheme getScheme(String schemeName) {
    EditorColorsScheme scheme = schemes.get(schemeName);
    if (scheme != null) return scheme;
    return DEFAULT_SCHEME_NAME.equals(schemeName) ? EditorColorsUtil.getGlobalOrDefaultColorScheme() : global;
  }
  public void addColorsScheme(EditorColorsScheme scheme) { schemes.put(scheme.getName(), scheme); }

  public TextAttributes getAttributes(TextAttributesKey key) { return global.getAttributes(key); }
}
