// Stand-in for the C-family engine: the coverage engine of its run configurations, measured through a coverage runner
// (LLVM's here).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.RunConfigurationBase;

public abstract class CidrCoverageEngine extends CoverageEngine {
  public abstract CoverageRunner getCoverageRunner();

  /** The first registered engine of the C-family configurations that measures this configuration; none when no engine does. */
  public static CidrCoverageEngine getApplicableEngine(RunConfigurationBase<?> configuration) {
    for (CoverageEngine engine : EP_NAME.getExtensionList()) {
      if (engine instanceof CidrCoverageEngine cidr && cidr.isApplicableTo(configuration)) return cidr;
    }
    return null;
  }

  /** Whether the coverage data is put together by tools outside the IDE. */
  public boolean isCoverageComposedByExternalTool() {
    return false;
  }
}
