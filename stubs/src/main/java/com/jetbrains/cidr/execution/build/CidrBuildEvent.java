// Stand-in for the C-family engine: one build run (its id, project and what it builds) as build listeners hear of it.
package com.jetbrains.cidr.execution.build;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CidrBuildEvent {
  private final @NotNull Project myProject;
  private final @NotNull Object myBuildId;
  private final @Nullable String myName;

  public CidrBuildEvent(@NotNull Project project, @NotNull Object buildId, @Nullable String name) {
    myProject = project;
    myBuildId = buildId;
    myName = name;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull Object getBuildId() {
    return myBuildId;
  }

  public @Nullable String getName() {
    return myName;
  }
}
