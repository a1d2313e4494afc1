// Stand-in for the C-family engine: where a run configuration's coverage data is written (`cidr.coverageDataFileProvider`).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.execution.configurations.RunConfiguration;

public abstract class CidrCoverageDataFileProvider {
  public abstract boolean isAvailable(RunConfiguration configuration, String coverageRunnerId);

  public abstract String getLocalCoverageDataPath(RunConfiguration configuration);
}
