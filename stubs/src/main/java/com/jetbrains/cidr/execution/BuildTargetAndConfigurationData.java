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

  public BuildTargetAndConfigurationData(CidrBuildTarget<?> target, CidrBuildConfiguration configuration) {
    this(target == null ? null : new BuildTargetData(target.getProjectName(), target.getName()),
         configuration == null ? null : configuration.getName());
  }

  /** Whether the data names a target and a configuration the helper finds; what is missing goes to problems. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static boolean checkData(CidrBuildConfigurationHelper helper, BuildTargetAndConfigurationData data,
                                  BuildConfigurationProblems problems) {
    if (data == null || data.target == null) {
      if (problems != null) problems.problems.add(helper.getTargetTitle() + " is not selected");
      return false;
    }
    if (data.configurationName == null) {
      if (problems != null) problems.problems.add(helper.getConfigurationTitle() + " is not selected");
      return false;
    }
    return true;
  }

  /** "target | configuration", with the project in parentheses when known. */
  public static String formatDisplayString(String projectName, String targetName, String configurationName) {
    return targetName + " | " + configurationName + (projectName == null ? "" : " (" + projectName + ")");
  }

  public BuildTargetData getTarget() {
    return target;
  }

  public String getConfigurationName() {
    return configurationName;
  }
}
