// Stand-in for the C-family engine: what a run configuration runs, a build target's product or a file path.
package com.jetbrains.cidr.execution;

public class ExecutableData {
  public final BuildTargetData target;
  public final String path;

  public ExecutableData(BuildTargetData target) {
    this.target = target;
    this.path = null;
  }

  public ExecutableData(String path) {
    this.target = null;
    this.path = path;
  }
}
