// Stand-in for the IDE platform's external-system import: linking a project adds its settings; a refresh is recorded.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.importing.ImportSpec;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings;
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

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
    if (importResultCallback != null) importResultCallback.consume(true);
  }

  /** Records the refresh request (no external-system import runs in this host). */
  public static void refreshProject(String externalProjectPath, ImportSpec importSpec) {
    ourRefreshed.add(externalProjectPath);
  }

  /** Projects are trusted in this host, so loading is always confirmed. */
  public static boolean confirmLoadingUntrustedProject(Project project, ProjectSystemId systemId) {
    return true;
  }

}
