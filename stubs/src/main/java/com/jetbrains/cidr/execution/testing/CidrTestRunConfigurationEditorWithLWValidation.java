// Stand-in for the C-family engine: test run configuration editors that check suites and tests lightly (without
// looking them up); whether that light validation is on for a project (not here).
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;

public final class CidrTestRunConfigurationEditorWithLWValidation {
  private CidrTestRunConfigurationEditorWithLWValidation() {
  }

  public static boolean isLWValidationOn(Project project) {
    return false;
  }
}
