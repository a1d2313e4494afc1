// Stand-in for the IDE platform: the progress indicator of a task run in the background (no status bar here: it is
// cancelled like any indicator).
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.TaskInfo;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  public BackgroundableProcessIndicator(Project project, TaskInfo info, PerformInBackgroundOption option) {
  }

  public BackgroundableProcessIndicator(Task.Backgroundable task) {
  }
}
