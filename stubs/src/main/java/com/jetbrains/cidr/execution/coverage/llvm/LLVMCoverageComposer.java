// Stand-in for the C-family engine: puts an LLVM coverage report together after a run (raw profile, measured
// executables, architecture); only the keys a run configuration leaves for it in its context.
package com.jetbrains.cidr.execution.coverage.llvm;

import com.intellij.openapi.util.Key;

import java.util.Set;

public final class LLVMCoverageComposer {
  private LLVMCoverageComposer() {
  }

  public static final Key<String> RAW_PROFILE_KEY = Key.create("LLVM_COVERAGE_RAW_PROFILE");
  public static final Key<Set<String>> EXECUTABLES_KEY = Key.create("LLVM_COVERAGE_EXECUTABLES");
  public static final Key<String> ARCH_KEY = Key.create("LLVM_COVERAGE_ARCH");
}
