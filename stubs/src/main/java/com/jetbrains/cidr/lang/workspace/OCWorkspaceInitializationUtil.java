// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;

public final class OCWorkspaceInitializationUtil {
  private OCWorkspaceInitializationUtil() {
  }

  /** Whether the workspace has any resolve configuration. */
  public static boolean isNotEmpty(OCWorkspace workspace) {
    return !workspace.getConfigurations().isEmpty();
  }

  /** Whether the project's engine workspace has any resolve configuration. */
  public static boolean isOCWorkspaceNotEmpty(Project project) {
    return !OCWorkspace.getInstance(project).getConfigurations().isEmpty();
  }

  /** Runs the project activities registered under the extension point for the project, in registration order. */
  public static <T extends CidrProjectActivity> void runCidrActivities(Project project, com.intellij.openapi.extensions.ExtensionPointName<T> ep) {
    for (T activity : ep.getExtensionList()) {
      activity.runActivity(project);
    }
  }
}
