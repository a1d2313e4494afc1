// Stand-in for the IDE platform's external-system import: linking a project adds its settings; a refresh is recorded.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.importing.ImportSpec;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings;
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.ExternalSystemManager;
import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataManagerImpl;
import com.intellij.openapi.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExternalSystemUtil {
  private static final List<String> ourRefreshed = new CopyOnWriteArrayList<>();

  private ExternalSystemUtil() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void linkExternalProject(ProjectSystemId externalSystemId, ExternalProjectSettings projectSettings, Project project,
                                         Consumer<Boolean> importResultCallback, boolean isPreviewMode, ProgressExecutionMode progressExecutionMode) {
    AbstractExternalSystemSettings settings = ExternalSystemApiUtil.getSettings(project, externalSystemId);
    settings.linkProject(projectSettings);
    boolean imported = importProject(project, externalSystemId, projectSettings.getExternalProjectPath(), null);
    if (importResultCallback != null) importResultCallback.consume(imported);
  }

  /** Records the refresh request and imports the project again (the edited documents saved first, as the platform does). */
  public static void refreshProject(String externalProjectPath, ImportSpec importSpec) {
    ourRefreshed.add(externalProjectPath);
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
    importProject(importSpec.getProject(), importSpec.getExternalSystemId(), externalProjectPath, importSpec.getProjectResolverPolicy());
  }

  /**
   * The import, done at once on the calling thread: the system's registered manager gives the resolver, which builds the
   * project's data; the data is kept by the project data manager and its modules' resolve configurations become the
   * C-family workspace's. False when there is no manager, no data or a failure.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static boolean importProject(Project project, ProjectSystemId systemId, String externalProjectPath, ProjectResolverPolicy policy) {
    ExternalSystemManager manager = ExternalSystemApiUtil.getManager(systemId);
    if (manager == null) return false;
    try {
      ExternalSystemProjectResolver resolver = (ExternalSystemProjectResolver)manager.getProjectResolverClass().getDeclaredConstructor().newInstance();
      Object executionSettings = manager.getExecutionSettingsProvider().fun(Pair.create(project, externalProjectPath));
      DataNode<ProjectData> projectNode = resolver.resolveProjectInfo(new ExternalSystemTaskId(systemId, project), externalProjectPath, false,
                                                                      executionSettings, policy, new ExternalSystemTaskNotificationListener() {
        });
      if (projectNode == null) return false;
      ProjectDataManagerImpl.getInstance().updateExternalProjectData(project, new ExternalProjectInfo(systemId, externalProjectPath, projectNode));
      com.jetbrains.cidr.external.system.workspace.ExternalWorkspace.applyImportedModules(project);
      return true;
    }
    catch (Exception e) {
      Logger.getInstance(ExternalSystemUtil.class).warn("Import of " + externalProjectPath + " failed: " + e.getMessage(), e);
      return false;
    }
  }

  /** Projects are trusted in this host, so loading is always confirmed. */
  public static boolean confirmLoadingUntrustedProject(Project project, ProjectSystemId systemId) {
    return true;
  }

}
