// Stand-in for the IDE platform: the project's run configurations (the implementation is RunManagerImpl).
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;

import java.util.List;

/**
 * getInstance goes through RunManagerImpl.getInstanceImpl, while getInstanceIfCreated only looks
 * up a RunManagerImpl service the project has already created. All other methods are abstract.
 */
public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return RunManagerImpl.getInstanceImpl(project);
  }

  public static RunManager getInstanceIfCreated(Project project) {
    return project.getServiceIfCreated(RunManagerImpl.class);
  }

  public abstract List<RunnerAndConfigurationSettings> getAllSettings();

  public abstract List<RunConfiguration> getAllConfigurationsList();

  public abstract List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type);

  public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

  public abstract void setSelectedConfiguration(RunnerAndConfigurationSettings settings);

  public abstract RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory);

  public abstract RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory);

  public abstract void addConfiguration(RunnerAndConfigurationSettings settings);

  public abstract void removeConfiguration(RunnerAndConfigurationSettings settings);

  public abstract RunnerAndConfigurationSettings findConfigurationByName(String name);

  public abstract void setUniqueNameIfNeeded(RunnerAndConfigurationSettings settings);
}
