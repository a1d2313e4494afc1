// Stand-in for the C-family engine: completes a test suite field from the project's suite names.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

import java.util.Collection;

public abstract class CidrTestSuiteFieldAdapter {
  public abstract Collection<String> collectValuesFromProject(Project project, Condition<String> filter);
}
