// Stand-in for the IDE platform: update settings, with the extra plug-in repository hosts the user keeps.
package com.intellij.openapi.updateSettings.impl;

import java.util.ArrayList;
import java.util.List;

public class UpdateSettings {
  private static final UpdateSettings INSTANCE = new UpdateSettings();
  private final List<String> storedPluginHosts = new ArrayList<>();

  public static UpdateSettings getInstance() { return INSTANCE; }

  public List<String> getStoredPluginHosts() { return storedPluginHosts; }
}
