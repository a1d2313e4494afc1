/*
 * Provides the settings editor for XCTest run configurations, taking its test objects and indexing
 * state from XCTestFramework. The test scope editor it makes accepts a suite name only when it
 * matches at least one known test object, and an empty suite field is always accepted.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.cidr.execution.AppCodeBuildConfigurationHelper;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkBase;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.xctest.OCTestCommonUtil;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitRunConfigurationEditor;
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;

import org.jetbrains.annotations.NotNull;

public class AppCodeOCUnitRunConfigurationEditor
  extends OCUnitRunConfigurationEditor<AppCodeBuildConfiguration, AppCodeBuildTarget<?>,
                                             AppCodeOCUnitRunConfiguration, AppCodeBuildConfigurationHelper> {
  /**
   * No third argument is passed to the parent editor.
   */
  public AppCodeOCUnitRunConfigurationEditor(@NotNull Project project, @NotNull AppCodeBuildConfigurationHelper helper) {
    super(project, helper, null);
  }

  protected boolean isChecking() {
    // While the project's test index is still being built, XCTestFramework reports that checking
    // is under way.
    return XCTestFramework.isIndexing(myProject);
  }

  protected void consumeTestObjects(@NotNull Project project, Processor<? super CidrTestScopeElement> processor) {
    XCTestFramework.consumeTestObjects(project, processor);
  }

  @NotNull
  @Override
  protected XCTestTestScopeEditor createTestScopeEditor() {
    return new XCTestTestScopeEditor() {

      // A null suite text counts as valid; otherwise the text is turned into a location and is
      // valid only if at least one test object is found there.
      public boolean isValidSuiteName() {
        return CidrTestFrameworkBase.getFromSymbols(true, myProject, () -> {
          final String suitePart = getTestSuiteText();

          if (suitePart == null) return true;
          return !XCTestFramework.collectTestObjects(OCTestCommonUtil.getLocation(suitePart, null), myProject, null).isEmpty();
        });
      }
    };
  }
}
