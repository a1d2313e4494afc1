// Stand-in for the IDE platform: shortcuts of the active keymap. The host has no keymap, so an action has none.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  public static ShortcutSet getActiveKeymapShortcuts(String actionId) {
    return new CustomShortcutSet(new Shortcut[0]);
  }
}
