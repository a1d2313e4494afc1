// Stand-in for the IDE platform: the run tool window's tabs of a project (none are shown here).
package com.intellij.execution.ui;

import com.intellij.openapi.project.Project;

public interface RunContentManager {
  static RunContentManager getInstance(Project project) {
    return () -> null;
  }

  RunContentDescriptor getSelectedContent();
}
