/*
 * Plugs a test-event converter into the console properties of an Objective-C/Swift test run. The
 * converter looks up test objects by the name the test output reports. It turns that name into a
 * location with OCTestCommonUtil.getLocation, asks XCTestFramework for the test objects at that
 * location without a filter, and returns the first one.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.xctest.OCTestCommonUtil;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitConsoleProperties;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitOutputToGeneralTestEventsConverter;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Console properties of an Xcode project's XCTest/Kiwi/Quick run: the test process's output goes through the XCTest
 * converter, which finds a suite's test object among the Xcode project's tests.
 */
public class AppCodeOCUnitConsoleProperties extends OCUnitConsoleProperties {
  public AppCodeOCUnitConsoleProperties(@NotNull RunConfiguration config, @NotNull Executor executor, @NotNull ExecutionTarget target) {
    super(config, executor, target);
  }

  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                     @NotNull TestConsoleProperties consoleProperties) {
    return new OCUnitOutputToGeneralTestEventsConverter(this, testFrameworkName, consoleProperties) {
      @Override
      public @Nullable OCUnitTestObject findTestObject(@NotNull String name, @NotNull Project project) throws IndexNotReadyException {
        // getLocation keeps only what follows the last dot, so "MyApp.LoginTests" becomes
        // "LoginTests". The null test name adds no "/test" part. The location is non-null, so
        // collectTestObjects really searches instead of returning its empty list.
        for (CidrTestScopeElement each : XCTestFramework.collectTestObjects(OCTestCommonUtil.getLocation(name, null), project, null)) {
          // The first match wins. Their order follows the registered frameworks and each one's
          // walk over the project's files.
          if (each instanceof OCUnitTestObject) return (OCUnitTestObject)each;
        }
        // Reached when no registered framework finds a test at that location, for example when the
        // project has no base directory on disk.
        return null;
      }
    };
  }
}
