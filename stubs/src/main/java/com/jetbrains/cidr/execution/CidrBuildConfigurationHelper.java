// Stand-in for the C-family engine: finds a run configuration's build targets and build configurations by name.
package com.jetbrains.cidr.execution;

import java.util.List;

public abstract class CidrBuildConfigurationHelper<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>> {
  public abstract List<TARGET> getTargets();

  public List<? extends TARGET> getRunTargets() {
    return getTargets();
  }

  public boolean hasTargetsInSeveralProjects() {
    return false;
  }

  public TARGET findRunTarget(BuildTargetData data) {
    return findTarget(data, getRunTargets());
  }

  public abstract List<BC> getConfigurations(TARGET target);

  public BC getDefaultConfiguration(TARGET target) {
    List<BC> configurations = getConfigurations(target);
    return configurations.isEmpty() ? null : configurations.get(0);
  }

  public TARGET findTarget(BuildTargetData targetData) {
    return findTarget(targetData, getTargets());
  }

  public <T extends TARGET> T findTarget(BuildTargetData targetData, List<T> targets) {
    if (targetData == null) return null;
    for (T each : targets) {
      if (each.getName().equals(targetData.targetName) &&
          (targetData.projectName == null || targetData.projectName.equals(each.getProjectName()))) {
        return each;
      }
    }
    return null;
  }

  public TARGET findFirstSuitableTarget(String targetName) {
    for (TARGET each : getTargets()) if (each.getName().equals(targetName)) return each;
    return null;
  }

  public BC findConfiguration(TARGET target, String configurationName) {
    if (target == null || configurationName == null) return null;
    for (BC each : getConfigurations(target)) if (each.getName().equals(configurationName)) return each;
    return null;
  }

  public BuildTargetAndConfigurationData findSimilarValidInTargets(TARGET selectedTarget, BC selectedConfiguration, List<TARGET> targets) {
    if (selectedConfiguration == null || !targets.contains(selectedTarget)) return null;
    return new BuildTargetAndConfigurationData(selectedTarget, selectedConfiguration);
  }

  public String getTargetTitle() {
    return "Target";
  }

  public String getConfigurationTitle() {
    return "Configuration";
  }
}
