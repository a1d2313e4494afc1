// Stand-in for the IDE platform: a fixed set of shortcuts.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) {
    myShortcuts = shortcuts.clone();
  }

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    myShortcuts = new Shortcut[keyStrokes.length];
    for (int i = 0; i < keyStrokes.length; i++) myShortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
  }

  @Override
  public Shortcut[] getShortcuts() {
    return myShortcuts.clone();
  }
}
