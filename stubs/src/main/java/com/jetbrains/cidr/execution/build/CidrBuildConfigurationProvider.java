// Stand-in for the C-family engine: tells the build actions which build configurations of a project they build or
// clean (`cidr.buildConfigurationProvider`).
package com.jetbrains.cidr.execution.build;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;

import java.util.List;

public interface CidrBuildConfigurationProvider {
  List<? extends CidrBuildConfiguration> getBuildableConfigurations(Project project);

  /** What the clean action cleans: what the build builds unless the provider says otherwise. */
  default List<? extends CidrBuildConfiguration> getCleanableConfigurations(Project project) {
    return getBuildableConfigurations(project);
  }
}
