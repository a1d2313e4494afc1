// Stand-in for the C-family engine: finds the C-family workspace of a project.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;

public final class OCWorkspaceManager {
  private OCWorkspaceManager() {
  }

  public static OCWorkspace getWorkspace(Project project) {
    return OCWorkspace.getInstance(project);
  }
}
