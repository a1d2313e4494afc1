// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile, Cloneable, UserDataHolder {
  ConfigurationFactory getFactory();

  void setName(String name);

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  Project getProject();

  /**
   * A missing factory gives null here; the platform returns its unknown configuration type
   * instead.
   */
  default ConfigurationType getType() {
    ConfigurationFactory factory = getFactory();
    return factory == null ? null : factory.getType();
  }

  RunConfiguration clone();

  default void checkConfiguration() throws RuntimeConfigurationException {
  }

  default void onNewConfigurationCreated() {
  }

  default void readExternal(Element element) {
  }

  default void writeExternal(Element element) {
  }
}
