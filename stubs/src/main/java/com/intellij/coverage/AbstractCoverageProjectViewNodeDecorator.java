// Stand-in for the IDE platform: a project view node decorator that shows coverage figures.
package com.intellij.coverage;

import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.openapi.project.Project;

public abstract class AbstractCoverageProjectViewNodeDecorator implements ProjectViewNodeDecorator {
  protected CoverageDataManager getCoverageDataManager(Project project) {
    return CoverageDataManager.getInstance(project);
  }
}
