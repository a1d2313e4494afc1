// Stand-in for the C-family engine: the names of a run configuration's build target and build configuration.
package com.jetbrains.cidr.execution;

public class BuildTargetAndConfigurationData {
  public final BuildTargetData target;
  public final String configurationName;

  public BuildTargetAndConfigurationData(BuildTargetData target, String configurationName) {
    this.target = target;
    this.configurationName = configurationName;
  }

  public BuildTargetAndConfigurationData(String projectName, String targetName, String configurationName) {
    this(targetName == null ? null : new BuildTargetData(projectName, targetName), configurationName);
  }

  public BuildTargetData getTarget() {
    return target;
  }

  public String getConfigurationName() {
    return configurationName;
  }
}
