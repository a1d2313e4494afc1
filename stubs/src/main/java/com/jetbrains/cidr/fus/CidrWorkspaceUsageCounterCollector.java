// Stand-in for the C-family engine's usage statistics: counts the projects created per workspace kind.
package com.jetbrains.cidr.fus;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CidrWorkspaceUsageCounterCollector {
  private static final Map<String, Integer> ourCreated = new ConcurrentHashMap<>();

  private CidrWorkspaceUsageCounterCollector() {
  }

  public static void logProjectCreated(String workspaceKind, Project project) {
    ourCreated.merge(workspaceKind, 1, Integer::sum);
  }

}
