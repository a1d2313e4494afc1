/*
 * Runs or debugs XCTest/Kiwi tests. Both execute and startDebugProcess pass this state to a new
 * AppCodeOCUnitLauncher built from the configuration. Beyond the configuration, the state gives
 * the launch the scope of tests to run, computed by testScope. It also holds one random session
 * identifier, made when the state is built, so each reader of the same state gets the same value.
 * Test console properties come from the configuration's test data factory, bound to the executor
 * given at construction and the environment's execution target.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.testing.unit.AppCodeOCUnitLauncher;
import com.jetbrains.cidr.execution.testing.unit.AppCodeOCUnitTestRunConfigurationData;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The run state of an XCTest/Kiwi configuration: the configuration, the failed tests to rerun (if any) and the
 * test-manager session id that the installer and the UI-test listeners share. It runs through the XCTest launcher
 * (`AppCodeOCUnitLauncher`), in a test console.
 */
public class AppCodeOCUnitCommandLineState extends CidrCommandLineState implements CidrTestCommandLineState {
  @NotNull private final AppCodeOCUnitRunConfiguration myConfiguration;
  @Nullable private final CidrTestScope myFailedTests;
  @NotNull private final Executor myExecutor;
  /**
   * Made once per state object. A new state gets a new identifier, and the getter returns this
   * same one for the state's whole life.
   */
  @NotNull private final UUID myTestManagerSessionIdentifier = UUID.randomUUID();

  public AppCodeOCUnitCommandLineState(@NotNull AppCodeOCUnitRunConfiguration configuration,
                                       @NotNull ExecutionEnvironment environment,
                                       @NotNull Executor executor) {
    // A normal run has no failed tests, so testScope falls back to the configuration.
    this(configuration, null, environment, executor);
  }

  public AppCodeOCUnitCommandLineState(@NotNull AppCodeOCUnitRunConfiguration configuration,
                                       @Nullable CidrTestScope failedTests,
                                       @NotNull ExecutionEnvironment environment,
                                       @NotNull Executor executor) {
    super(environment);
    myConfiguration = configuration;
    myFailedTests = failedTests;
    myExecutor = executor;
  }

  @NotNull
  public UUID getTestManagerSessionIdentifier() {
    return myTestManagerSessionIdentifier;
  }

  /**
   * The failed tests when rerun; else the configuration's suite (and test), or the suites and tests its pattern lists
   * (`All` and `Self` name every test): an empty scope runs every test.
   */
  @NotNull
  @Override
  public CidrTestScope testScope() {
    // A rerun of failed tests takes precedence over the configuration's mode, suite and pattern.
    if (myFailedTests != null) {
      return myFailedTests;
    }
    CidrTestScope scope = new CidrTestScope();
    String pattern = myConfiguration.getTestPattern();
    // In suite-test mode with no suite set, nothing is added and the scope stays empty.
    if (myConfiguration.getTestMode() == AppCodeTestRunConfiguration.Mode.SUITE_TEST && myConfiguration.getTestClass() != null) {
      scope.add(new OCUnitTestScopeElement(myConfiguration.getTestClass(), myConfiguration.getTestMethod()));
    }
    else if (myConfiguration.getTestMode() == AppCodeTestRunConfiguration.Mode.PATTERN && pattern != null &&
             !pattern.equals("All") && !pattern.equals("Self")) {
      // For example, pattern "A,B" is split on commas into two elements, each parsed by
      // fromString. String.split does not trim the pieces.
      for (String element : pattern.split(",")) {
        scope.add(OCUnitTestScopeElement.fromString(element));
      }
    }
    return scope;
  }

  @NotNull
  @Override
  public SMTRunnerConsoleProperties createTestConsoleProperties() {
    // Uses the executor stored at construction, not the one that execute later receives.
    return AppCodeOCUnitTestRunConfigurationData.FACTORY.fun(myConfiguration)
      .createTestConsoleProperties(myExecutor, getEnvironment().getExecutionTarget());
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    return new AppCodeOCUnitLauncher(myConfiguration).execute(this);
  }

  @NotNull
  @Override
  public XDebugProcess startDebugProcess(@NotNull XDebugSession session) throws ExecutionException {
    return new AppCodeOCUnitLauncher(myConfiguration).startDebugProcess(this, session);
  }
}
