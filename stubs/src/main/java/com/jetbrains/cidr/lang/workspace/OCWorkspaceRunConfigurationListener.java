// Stand-in for the C-family engine: follows the selected run configuration and the resolve configuration chosen with it.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OCWorkspaceRunConfigurationListener {
  private static final Map<Project, OCResolveConfiguration> ourSelected = new ConcurrentHashMap<>();

  private OCWorkspaceRunConfigurationListener() {
  }

  /** The resolve configuration of the selected run configuration; null when none is selected. */
  public static @Nullable OCResolveConfiguration getSelectedResolveConfiguration(@NotNull Project project) {
    return ourSelected.get(project);
  }

}
