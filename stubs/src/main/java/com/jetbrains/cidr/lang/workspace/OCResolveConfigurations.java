// Stand-in for the C-family engine: the configuration a file is resolved in unless the user picked another one
// (none is picked here: the file's active configuration); choosing among several: with none preselected, the first
// of the list is the suitable one (second tells whether it was preselected).
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;

import java.util.List;

public final class OCResolveConfigurations {
  private OCResolveConfigurations() {
  }

  public static OCResolveConfiguration getPreselectedConfiguration(VirtualFile file, Project project) {
    return OCFileActiveConfigurationCache.getActiveConfiguration(file, project);
  }

  public static Pair<OCResolveConfiguration, Boolean> findPreselectedOrSuitableConfiguration(Project project, List<OCResolveConfiguration> configurations) {
    return Pair.create(configurations.isEmpty() ? null : configurations.get(0), false);
  }
}
