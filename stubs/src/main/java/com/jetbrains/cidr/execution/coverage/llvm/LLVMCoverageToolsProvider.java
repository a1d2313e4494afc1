// Stand-in for the C-family engine: the llvm-profdata and llvm-cov commands for a run configuration's coverage
// (`cidr.coverage.llvmToolsProvider`).
package com.jetbrains.cidr.execution.coverage.llvm;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

public interface LLVMCoverageToolsProvider {
  boolean isAvailable(RunConfiguration configuration);

  GeneralCommandLine createProfdataCommand(RunConfiguration configuration, CidrToolEnvironment environment);

  GeneralCommandLine createCovCommand(RunConfiguration configuration, CidrToolEnvironment environment);
}
