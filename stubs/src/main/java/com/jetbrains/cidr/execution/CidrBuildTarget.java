// Stand-in for the C-family engine: a build target and its build configurations.
package com.jetbrains.cidr.execution;

import javax.swing.Icon;
import java.util.List;

public interface CidrBuildTarget<BC extends CidrBuildConfiguration> {
  String getName();

  String getProjectName();

  Icon getIcon();

  List<BC> getBuildConfigurations();
}
