// Stand-in for the IDE platform: console properties of a test run read by the service-message test runner.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;

public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  private final String myTestFrameworkName;

  public SMTRunnerConsoleProperties(RunConfiguration config, String testFrameworkName, Executor executor) {
    super(config, executor);
    myTestFrameworkName = testFrameworkName;
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  /** Finds the source places of test locations; none by default. */
  public SMTestLocator getTestLocator() {
    return null;
  }
}
