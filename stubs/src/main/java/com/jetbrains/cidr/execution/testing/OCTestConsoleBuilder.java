// Stand-in for the C-family engine: the console builder of test runs: a test console (the run's output read into a
// test tree by the console properties' converter) for the state's tests; whether the run has a separate stderr.
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.List;
import java.util.Set;

public class OCTestConsoleBuilder extends TextConsoleBuilder {
  private final Project myProject;
  private final CidrTestCommandLineState myState;
  private boolean myStdErrExists = true;

  /** The binaries and the destination are what the engine's stack-trace filters read; not used here. */
  public OCTestConsoleBuilder(Project project, CidrTestCommandLineState state, Set<File> binariesForStackTraces, Object destination) {
    myProject = project;
    myState = state;
  }

  public void setStdErrExists(boolean stdErrExists) {
    myStdErrExists = stdErrExists;
  }

  public boolean isStdErrExists() {
    return myStdErrExists;
  }

  /** `All`, or the state's suites and tests separated by commas. */
  public String getTestScopeAsString() {
    List<String> patterns = myState.testScope().getAsPatternList();
    return patterns.isEmpty() ? "All" : String.join(",", patterns);
  }

  @Override
  public ConsoleView getConsole() {
    return createConsole(null, myState.createTestConsoleProperties());
  }

  /** A console whose attached process's output goes into the test console of the properties. */
  public ConsoleView createConsole(ConfigurationType type, SMTRunnerConsoleProperties consoleProperties) {
    return new TestConsole(myProject, consoleProperties);
  }

  /** The run's console: its text, and the test console joined to the process when it is attached. */
  public static class TestConsole extends ConsoleViewImpl {
    private final SMTRunnerConsoleProperties myProperties;
    private SMTRunnerConsoleView myTestConsole;

    TestConsole(Project project, SMTRunnerConsoleProperties properties) {
      super(project, null, false, true);
      myProperties = properties;
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
      super.attachToProcess(processHandler);
      myTestConsole = SMTestRunnerConnectionUtil.createAndAttachConsole(myProperties.getTestFrameworkName(), processHandler, myProperties);
    }

    public SMTRunnerConsoleView getTestConsole() {
      return myTestConsole;
    }
  }
}
