// Stand-in for the IDE platform: the shortcuts that invoke an action.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
  Shortcut[] getShortcuts();
}
