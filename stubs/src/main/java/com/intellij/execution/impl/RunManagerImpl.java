// Stand-in for the IDE platform: the project's run configurations, kept in a list in memory, with the selected one.
package com.intellij.execution.impl;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunManagerListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class RunManagerImpl extends RunManagerEx {
  private static final com.intellij.openapi.util.Key<List<com.intellij.execution.BeforeRunTask<?>>> BEFORE_RUN_TASKS =
    com.intellij.openapi.util.Key.create("RunManagerImpl.beforeRunTasks");
  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new CopyOnWriteArrayList<>();
  private volatile RunnerAndConfigurationSettings mySelected;

  public RunManagerImpl(Project project) {
    myProject = project;
  }

  public static RunManagerImpl getInstanceImpl(Project project) {
    return project.getService(RunManagerImpl.class);
  }

  private RunManagerListener publisher() {
    return myProject.getMessageBus().syncPublisher(RunManagerListener.TOPIC);
  }

  @Override
  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return new ArrayList<>(mySettings);
  }

  @Override
  public List<RunConfiguration> getAllConfigurationsList() {
    List<RunConfiguration> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings each : mySettings) result.add(each.getConfiguration());
    return result;
  }

  @Override
  public List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings each : mySettings) if (each.getType() == type) result.add(each);
    return result;
  }

  @Override
  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return mySelected;
  }

  @Override
  public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    mySelected = settings;
    publisher().runConfigurationSelected(settings);
  }

  @Override
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    return new Settings(factory.createConfiguration(name, factory.createTemplateConfiguration(myProject)));
  }

  @Override
  public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory) {
    return new Settings(configuration);
  }

  @Override
  public void addConfiguration(RunnerAndConfigurationSettings settings) {
    if (!mySettings.contains(settings)) {
      mySettings.add(settings);
      publisher().runConfigurationAdded(settings);
    }
    else {
      publisher().runConfigurationChanged(settings);
    }
  }

  @Override
  public void removeConfiguration(RunnerAndConfigurationSettings settings) {
    if (mySettings.remove(settings)) {
      if (mySelected == settings) mySelected = null;
      publisher().runConfigurationRemoved(settings);
    }
  }

  @Override
  public RunnerAndConfigurationSettings findConfigurationByName(String name) {
    for (RunnerAndConfigurationSettings each : mySettings) if (each.getName().equals(name)) return each;
    return null;
  }

  @Override
  public void setUniqueNameIfNeeded(RunnerAndConfigurationSettings settings) {
    String base = settings.getName();
    String name = base;
    for (int i = 1; findConfigurationByName(name) != null && findConfigurationByName(name) != settings; i++) name = base + " (" + i + ")";
    settings.setName(name);
  }

  @Override
  public void setBeforeRunTasks(RunConfiguration configuration, List<? extends com.intellij.execution.BeforeRunTask<?>> tasks) {
    configuration.putUserData(BEFORE_RUN_TASKS, new ArrayList<>(tasks));
  }

  /**
   * Only sets a flag here; the platform's moves the configuration between shared project storage
   * and the workspace.
   */
  public void shareConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
    if (settings instanceof Settings s) s.myShared = shared;
  }

  public void setOrder(Comparator<? super RunnerAndConfigurationSettings> comparator) {
    List<RunnerAndConfigurationSettings> sorted = new ArrayList<>(mySettings);
    sorted.sort(comparator);
    mySettings.clear();
    mySettings.addAll(sorted);
  }

  /** A temporary configuration becomes a permanent one. */
  public void makeStable(RunnerAndConfigurationSettings settings) {
    settings.setTemporary(false);
  }

  public void fireBeginUpdate() {
    publisher().beginUpdate();
  }

  public void fireEndUpdate() {
    publisher().endUpdate();
  }

  public void fireRunConfigurationChanged(RunnerAndConfigurationSettings settings) {
    publisher().runConfigurationChanged(settings);
  }

  private static final class Settings implements RunnerAndConfigurationSettings {
    private final RunConfiguration myConfiguration;
    private boolean myTemporary;
    private boolean myShared;

    private Settings(RunConfiguration configuration) {
      myConfiguration = configuration;
    }

    @Override
    public RunConfiguration getConfiguration() {
      return myConfiguration;
    }

    @Override
    public String getName() {
      return myConfiguration.getName();
    }

    @Override
    public void setName(String name) {
      myConfiguration.setName(name);
    }

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
      myTemporary = temporary;
    }

    @Override
    public boolean isShared() {
      return myShared;
    }
  }
}
