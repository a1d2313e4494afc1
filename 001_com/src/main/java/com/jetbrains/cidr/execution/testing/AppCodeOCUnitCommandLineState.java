package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.CidrCommandLineState;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The run state of an XCTest/Kiwi configuration: the configuration, the failed tests to rerun (if any) and the
 * test-manager session id that the installer and the UI-test listeners share.
 */
public class AppCodeOCUnitCommandLineState extends CidrCommandLineState {
  @NotNull private final AppCodeOCUnitRunConfiguration myConfiguration;
  @Nullable private final CidrTestScope myFailedTests;
  @NotNull private final Executor myExecutor;
  @NotNull private final UUID myTestManagerSessionIdentifier = UUID.randomUUID();

  public AppCodeOCUnitCommandLineState(@NotNull AppCodeOCUnitRunConfiguration configuration,
                                       @NotNull ExecutionEnvironment environment,
                                       @NotNull Executor executor) {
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

  @NotNull
  @Override
  public XDebugProcess startDebugProcess(@NotNull XDebugSession session) throws ExecutionException {
    // Tests run on a simulator or a device through xcodebuild; neither exists on this host.
    throw new ExecutionException("Cannot debug " + myConfiguration.getName() + " with " + myExecutor.getId() +
                                 ": no simulator or device to run the tests on");
  }
}
