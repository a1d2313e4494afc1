// Stand-in for the IDE platform: a project's coverage data: the suites chosen to show (none until a coverage run's data
// is opened, which no command does here).
package com.intellij.coverage;

import com.intellij.openapi.project.Project;

public class CoverageDataManager {
  private static final java.util.Map<Project, CoverageDataManager> ourManagers = new java.util.concurrent.ConcurrentHashMap<>();
  private CoverageSuitesBundle myCurrentSuitesBundle;

  public static CoverageDataManager getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, p -> new CoverageDataManager());
  }

  public CoverageSuitesBundle getCurrentSuitesBundle() {
    return myCurrentSuitesBundle;
  }
}
