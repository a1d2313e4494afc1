// Stand-in for the IDE platform: builds the project model of a linked external project (the import's first step).
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ExternalSystemException;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;

public interface ExternalSystemProjectResolver<S> {
  DataNode<ProjectData> resolveProjectInfo(ExternalSystemTaskId id, String projectPath, boolean isPreviewMode, S settings,
                                           ProjectResolverPolicy resolverPolicy, ExternalSystemTaskNotificationListener listener)
    throws ExternalSystemException, IllegalArgumentException, IllegalStateException;

  boolean cancelTask(ExternalSystemTaskId taskId, ExternalSystemTaskNotificationListener listener);
}
