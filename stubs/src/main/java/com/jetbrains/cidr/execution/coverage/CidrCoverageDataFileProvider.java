// Stand-in for the C-family engine: where a run configuration's coverage data is written (`cidr.coverageDataFileProvider`).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.execution.configurations.RunConfiguration;

public abstract class CidrCoverageDataFileProvider {
  public abstract boolean isAvailable(RunConfiguration configuration, String coverageRunnerId);

  public abstract String getLocalCoverageDataPath(RunConfiguration configuration);

  public static final com.intellij.openapi.extensions.ExtensionPointName<CidrCoverageDataFileProvider> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("cidr.coverageDataFileProvider");

  /** The first registered provider available for the configuration and coverage runner; none when no provider is. */
  public static CidrCoverageDataFileProvider getInstance(RunConfiguration configuration, String coverageRunnerId) {
    for (CidrCoverageDataFileProvider provider : EP_NAME.getExtensionList()) {
      if (provider.isAvailable(configuration, coverageRunnerId)) return provider;
    }
    return null;
  }
}
