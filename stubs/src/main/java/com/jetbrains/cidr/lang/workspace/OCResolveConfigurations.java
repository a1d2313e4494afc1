// Stand-in for the C-family engine: choosing a resolve configuration among several: no configuration is preselected
// here (no editor selection of one), so the first of the list is the suitable one; second tells whether it was
// preselected.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.List;

public final class OCResolveConfigurations {
  private OCResolveConfigurations() {
  }

  public static Pair<OCResolveConfiguration, Boolean> findPreselectedOrSuitableConfiguration(Project project, List<OCResolveConfiguration> configurations) {
    return Pair.create(configurations.isEmpty() ? null : configurations.get(0), false);
  }
}
