// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/**
 * The store methods do nothing by default. getUniqueID joins the type id and the name, so type id
 * app with name Main gives app.Main.
 */
public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  String getName();

  void setName(String name);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  boolean isShared();

  default void storeInDotIdeaFolder() {
  }

  default void storeInLocalWorkspace() {
  }

  default ConfigurationType getType() {
    return getConfiguration().getType();
  }

  default ConfigurationFactory getFactory() {
    return getConfiguration().getFactory();
  }

  default String getUniqueID() {
    return getType().getId() + "." + getName();
  }
}
