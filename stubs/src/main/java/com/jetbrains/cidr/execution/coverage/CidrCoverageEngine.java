// Stand-in for the C-family engine: the coverage engine of its run configurations, measured through a coverage runner
// (LLVM's here).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;

public abstract class CidrCoverageEngine extends CoverageEngine {
  public abstract CoverageRunner getCoverageRunner();

  /** Whether the coverage data is put together by tools outside the IDE. */
  public boolean isCoverageComposedByExternalTool() {
    return false;
  }
}
