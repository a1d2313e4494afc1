// Stand-in for the C-family engine's usage statistics of external build systems: counts the events.
package com.jetbrains.cidr.external.system.fus;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CidrExternalUsageUtil {
  private static final Map<String, Integer> ourCounts = new ConcurrentHashMap<>();

  private CidrExternalUsageUtil() {
  }

  public static void logProjectLinked(ProjectSystemId systemId, Project project) {
    ourCounts.merge("linked:" + systemId.getId(), 1, Integer::sum);
  }

  public static void logProjectCreated(ProjectSystemId systemId, Project project) {
    ourCounts.merge("created:" + systemId.getId(), 1, Integer::sum);
  }

  public static int getCount(String event) {
    return ourCounts.getOrDefault(event, 0);
  }
}
