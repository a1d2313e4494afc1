// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;

public final class OCWorkspaceInitializationUtil {
  private OCWorkspaceInitializationUtil() {
  }

  /** Whether the project's engine workspace has any resolve configuration. */
  public static boolean isOCWorkspaceNotEmpty(Project project) {
    return !OCWorkspace.getInstance(project).getConfigurations().isEmpty();
  }
}
