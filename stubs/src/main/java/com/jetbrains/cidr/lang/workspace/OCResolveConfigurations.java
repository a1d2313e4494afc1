// Stand-in for the C-family engine: the configuration a file is resolved in unless the user picked another one
// (none is picked here: the file's active configuration).
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;

public final class OCResolveConfigurations {
  private OCResolveConfigurations() {
  }

  public static OCResolveConfiguration getPreselectedConfiguration(VirtualFile file, Project project) {
    return OCFileActiveConfigurationCache.getActiveConfiguration(file, project);
  }
}
