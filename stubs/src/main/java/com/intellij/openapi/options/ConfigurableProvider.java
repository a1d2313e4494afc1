// Stand-in for the IDE platform: makes a settings page (registered as a configurable's provider), where it can.
package com.intellij.openapi.options;

public abstract class ConfigurableProvider {
  public abstract Configurable createConfigurable();

  public boolean canCreateConfigurable() {
    return true;
  }
}
