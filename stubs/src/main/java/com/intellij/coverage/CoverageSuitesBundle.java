// Stand-in for the IDE platform: the coverage suites shown together, with the annotator of their engine.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;

public abstract class CoverageSuitesBundle {
  public abstract CoverageAnnotator getAnnotator(Project project);
}
