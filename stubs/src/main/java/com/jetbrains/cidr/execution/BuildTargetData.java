// Stand-in for the C-family engine: names a build target by its project and target names.
package com.jetbrains.cidr.execution;

import java.util.Objects;

public class BuildTargetData {
  public final String projectName;
  public final String targetName;

  public BuildTargetData(String projectName, String targetName) {
    this.projectName = projectName;
    this.targetName = targetName;
  }

  public String getDisplayString() {
    return projectName == null ? targetName : targetName + " (" + projectName + ")";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BuildTargetData d && Objects.equals(projectName, d.projectName) && Objects.equals(targetName, d.targetName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(projectName, targetName);
  }

  @Override
  public String toString() {
    return projectName + ":" + targetName;
  }
}
