// Stand-in for the IDE platform: what an external build system plugs into the import (its id, settings, resolver and
// task manager), registered under com.intellij.externalSystemManager.
package com.intellij.openapi.externalSystem;

import com.intellij.execution.configurations.SimpleJavaParameters;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver;
import com.intellij.openapi.externalSystem.task.ExternalSystemTaskManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;

public interface ExternalSystemManager<ProjectSettings, SettingsListener, Settings, LocalSettings, ExecutionSettings> {
  ProjectSystemId getSystemId();

  Function<Project, Settings> getSettingsProvider();

  Function<Project, LocalSettings> getLocalSettingsProvider();

  Function<Pair<Project, String>, ExecutionSettings> getExecutionSettingsProvider();

  Class<? extends ExternalSystemProjectResolver<ExecutionSettings>> getProjectResolverClass();

  Class<? extends ExternalSystemTaskManager<ExecutionSettings>> getTaskManagerClass();

  FileChooserDescriptor getExternalProjectDescriptor();

  void enhanceRemoteProcessing(SimpleJavaParameters parameters) throws com.intellij.execution.ExecutionException;
}
