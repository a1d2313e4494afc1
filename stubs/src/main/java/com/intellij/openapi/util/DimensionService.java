// Stand-in for the IDE platform: the remembered sizes of dialogs and panels by key (kept in memory).
package com.intellij.openapi.util;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DimensionService {
  private static final DimensionService ourInstance = new DimensionService();
  private final Map<String, Dimension> mySizes = new ConcurrentHashMap<>();

  public static DimensionService getInstance() {
    return ourInstance;
  }

  public Dimension getSize(String key) {
    Dimension size = mySizes.get(key);
    return size == null ? null : new Dimension(size);
  }

  public void setSize(String key, Dimension size) {
    if (size == null) mySizes.remove(key);
    else mySizes.put(key, new Dimension(size));
  }
}
