// Stand-in for the IDE platform: a component asked to save its settings when the IDE saves them.
package com.intellij.openapi.components;

public interface SettingsSavingComponent {
  void save();
}
