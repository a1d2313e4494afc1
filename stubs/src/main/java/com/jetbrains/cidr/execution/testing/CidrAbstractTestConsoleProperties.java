// Stand-in for the C-family engine: console properties of its test runs: the execution target, the pattern of an
// assertion line, and the converter of the test process's output (plain service messages unless a subclass says more).
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;

import java.util.regex.Pattern;

public abstract class CidrAbstractTestConsoleProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {
  private final ExecutionTarget myTarget;

  protected CidrAbstractTestConsoleProperties(RunConfiguration config, String testFrameworkName, Executor executor,
                                              ExecutionTarget target) {
    super(config, testFrameworkName, executor);
    myTarget = target;
  }

  public ExecutionTarget getExecutionTarget() {
    return myTarget;
  }

  /** The lines a failing assertion prints; null when the framework has none. */
  public Pattern getAssertionPattern() {
    return null;
  }

  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(String testFrameworkName, TestConsoleProperties consoleProperties) {
    return new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties);
  }
}
