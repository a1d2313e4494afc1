// Stand-in for the C-family engine: a run configuration that runs tests of one testing framework.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;

public interface CidrTestRunConfiguration {
  String getTestingFrameworkName();

  Project getProject();
}
