// Stand-in for the C-family engine: the test-specific part of a test run configuration (which suite, test or pattern
// it runs; its check, console properties and command-line state).
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.configurations.CommandLineState;

public abstract class CidrTestRunConfigurationData<CONFIGURATION extends CidrTestRunConfiguration> {
  public enum Mode { SUITE_TEST, PATTERN }

  protected final CONFIGURATION myConfiguration;
  protected Mode myTestMode = Mode.SUITE_TEST;
  protected String myTestSuite;
  protected String myTestName;

  protected CidrTestRunConfigurationData(CONFIGURATION configuration) {
    myConfiguration = configuration;
  }

  public abstract void checkData() throws RuntimeConfigurationException;

  public abstract SMTRunnerConsoleProperties createTestConsoleProperties(Executor executor, ExecutionTarget target);

  public abstract CommandLineState createState(ExecutionEnvironment env, Executor executor, CidrTestScope failedTests);

  protected abstract String formatTestMethod();
}
