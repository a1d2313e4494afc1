// Stand-in for the C-family engine: the coverage runner of a run configuration (that of the registered coverage engine
// measuring it).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;

public final class CidrCoverageUtil {
  public static CoverageRunner getCoverageRunner(RunConfiguration configuration) {
    for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
      if (engine instanceof CidrCoverageEngine && configuration instanceof RunConfigurationBase &&
          engine.isApplicableTo((RunConfigurationBase<?>)configuration)) {
        return ((CidrCoverageEngine)engine).getCoverageRunner();
      }
    }
    throw new IllegalStateException("No coverage engine measures " + configuration.getName());
  }
}
