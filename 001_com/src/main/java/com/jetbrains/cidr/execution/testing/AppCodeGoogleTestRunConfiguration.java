/*
 * Describes a GoogleTest run configuration, naming a single test as Suite.Test and running it
 * through its own command line state. Validation first runs the inherited checks, then, unless in
 * pattern mode, with no suite set or with lightweight validation flagged on the project, looks up
 * the suite's symbols and matches the chosen test against GoogleTest's generated class names. No
 * refactoring listener is supplied, so renaming a suite or test does not update the configuration.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeGoogleTestRunConfiguration extends AppCodeTestRunConfiguration {
  public AppCodeGoogleTestRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Override
  @NotNull
  protected String formatTestMethod() {
    // For suite "Foo" and test "Bar" this gives "Foo.Bar".
    return myTestClass + "." + myTestMethod;
  }

  @Override
  @NotNull
  public String getTestingFrameworkName() {
    return "GoogleTest";
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();

    // Any non-null value stored under the lightweight-validation key on the project skips the
    // symbol lookup entirely, and so does pattern mode or an unset suite.
    if (myTestMode != Mode.PATTERN && myTestClass != null && getProject().getUserData(GOOGLE_TEST_LIGHTWEIGHT_VALIDATION) == null) {
      final Collection<OCStructSymbol> suites =
        CidrTestUtil.findGoogleTestSymbolsForSuiteRandomly(getProject(), myTestClass, myTestMethod == null);
      if (suites.isEmpty()) {
        throw new RuntimeConfigurationError(AppCodeBundle.message("gtest.suiteNotFound", myTestClass));
      }
      // With only a suite configured, finding the suite is enough to pass.
      if (myTestMethod == null) {
        return;
      }

      // A test matches either the plain generated class name or a typed-test name; for suite "Foo"
      // and test "Bar" these are "Foo_Bar_Test" and a canonical type name ending in
      // "::gtest_case_Foo_::Bar".
      final String testClass = myTestClass + "_" + myTestMethod + "_Test";
      final String typedTestClass = "::gtest_case_" + myTestClass + "_::" + myTestMethod;
      boolean exists = ContainerUtil.exists(suites, new Condition<OCStructSymbol>() {
        @Override
        public boolean value(OCStructSymbol symbol) {
          return testClass.equals(symbol.getName()) || symbol.getType().getCanonicalName().endsWith(typedTestClass);
        }
      });
      if (!exists) {
        throw new RuntimeConfigurationError(AppCodeBundle.message("gtest.testNotFound", formatTestMethod()));
      }
    }
  }

  @Override
  public CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    return new AppCodeGoogleTestCommandLineState(this, env, executor);
  }

  @Nullable
  @Override
  public RefactoringElementListener getRefactoringElementListener(PsiElement element) {
    return null;
  }

  /**
   * Project user-data key read by checkConfiguration; it is not final, so any code can reassign
   * it.
   */
  public static Key GOOGLE_TEST_LIGHTWEIGHT_VALIDATION = Key.create("GOOGLE_TEST_LIGHTWEIGHT_VALIDATION");
}
