// Stand-in for the C-family engine: the coverage runner reading LLVM's coverage data (llvm-profdata, llvm-cov).
package com.jetbrains.cidr.execution.coverage.llvm;

import com.intellij.coverage.CoverageRunner;

public class LLVMCoverageRunner extends CoverageRunner {
  @Override
  public String getId() {
    return "LLVMCoverageRunner";
  }
}
