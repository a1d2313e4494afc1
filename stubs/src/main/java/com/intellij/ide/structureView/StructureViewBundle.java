// Stand-in for the IDE platform: the structure view message bundle.
package com.intellij.ide.structureView;

import com.intellij.DynamicBundle;

public final class StructureViewBundle extends DynamicBundle {
  private static final StructureViewBundle INSTANCE = new StructureViewBundle();

  private StructureViewBundle() {
    super("messages.StructureViewBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
