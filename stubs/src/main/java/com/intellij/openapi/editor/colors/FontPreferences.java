// Stand-in for the IDE platform: a scheme's fonts (families with their sizes, the first one used).
package com.intellij.openapi.editor.colors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FontPreferences {
  private final Map<String, Integer> mySizes = new LinkedHashMap<>();

  public void register(String fontFamily, int size) {
    mySizes.put(fontFamily, size);
  }

  public List<String> getEffectiveFontFamilies() {
    return new ArrayList<>(mySizes.keySet());
  }

  public int getSize(String fontFamily) {
    Integer size = mySizes.get(fontFamily);
    return size == null ? 12 : size;
  }
}
