/*
 * Supplies the AppCode parts of an XCTest-style run configuration: console properties, the
 * command-line state that launches the tests, test-method formatting and test-object lookup, each
 * delegating to AppCode classes or XCTestFramework. FACTORY lets the generic test run
 * configuration create this data object for an AppCode test run configuration.
 * getTestingFrameworkId inspects the configuration's target to name the test framework it uses.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.util.Function;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitCommandLineState;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration;
import com.jetbrains.cidr.execution.testing.AppCodeTestRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData;
import com.jetbrains.cidr.execution.testing.CidrTestScope;
import com.jetbrains.cidr.execution.testing.OCTestUtil;
import com.jetbrains.cidr.execution.testing.xctest.OCTestFrameworkType;
import com.jetbrains.cidr.execution.testing.xctest.OCTestFrameworkTypes;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitRunConfigurationData;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeOCUnitTestRunConfigurationData extends OCUnitRunConfigurationData<AppCodeTestRunConfiguration> {
  /**
   * The factory casts its argument, so it must only be applied to AppCodeTestRunConfiguration
   * instances.
   */
  public static final Function<CidrTestRunConfiguration, CidrTestRunConfigurationData> FACTORY =
    connection -> new AppCodeOCUnitTestRunConfigurationData((AppCodeTestRunConfiguration)connection);

  AppCodeOCUnitTestRunConfigurationData(@NotNull AppCodeTestRunConfiguration configuration) {
    super(configuration);
  }

  @Override
  public @NotNull SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor,
                                                                         @NotNull ExecutionTarget target) {
    return new AppCodeOCUnitConsoleProperties(myConfiguration, executor, target);
  }

  /**
   * Returns null when there is no target, when the target is neither an XCTest nor an XCUITest
   * bundle, or when no frameworks are found; Quick takes precedence over Kiwi, both over plain
   * XCTest, and a UI test target with neither gives "XCUITest".
   */
  public @Nullable String getTestingFrameworkId() {
    PBXTarget target = myConfiguration.getTarget();
    if (target == null) {
      return null;
    }

    boolean xctest = target.isXCTestTests();
    boolean xcuitest = target.isXCUITestTests();
    if (!xctest && !xcuitest) {
      return null;
    }

    Set<OCTestFrameworkType> frameworks = XCTestFramework.getUsedFrameworks(target);
    if (frameworks.isEmpty()) {
      return null;
    }

    if (frameworks.contains(OCTestFrameworkTypes.QUICK)) {
      return "Quick";
    }
    if (frameworks.contains(OCTestUtil.FrameworkType.KIWI)) {
      return "Kiwi";
    }
    return xcuitest ? "XCUITest" : "XCTest";
  }

  @Override
  public CidrCommandLineState createState(@NotNull ExecutionEnvironment env, @NotNull Executor executor, @Nullable CidrTestScope failedTests) {
    // The configuration is cast to AppCodeOCUnitRunConfiguration, so this needs a configuration of
    // that type.
    return new AppCodeOCUnitCommandLineState((AppCodeOCUnitRunConfiguration)myConfiguration, failedTests, env, executor);
  }

  @Override
  protected @NotNull String formatTestMethod() {
    // Builds the Objective-C method form, e.g. suite MyTests and test testFoo give -[MyTests
    // testFoo].
    return "-[" + myTestSuite + " " + myTestName + "]";
  }

  @Override
  public @NotNull
  Collection<OCUnitTestObject> collectTestObjects(@NotNull String pathToFind) throws IndexNotReadyException {
    // Searches the whole configuration's project for test objects at the given path.
    return XCTestFramework.collectTestObjects(pathToFind, myConfiguration.getProject(), null);
  }

  @Override
  public boolean isIndexing() {
    return XCTestFramework.isIndexing(myConfiguration.getProject());
  }

}
