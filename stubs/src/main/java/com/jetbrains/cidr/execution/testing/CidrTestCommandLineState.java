// Stand-in for the C-family engine: the state of a test run: the tests it runs (the failed ones when rerun) and the
// console properties its test console reads the output with.
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;

public interface CidrTestCommandLineState {
  CidrTestScope testScope();

  SMTRunnerConsoleProperties createTestConsoleProperties();
}
