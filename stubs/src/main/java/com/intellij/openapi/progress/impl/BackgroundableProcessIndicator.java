// Stand-in for the IDE platform: the progress indicator of a background task (shown in the status bar; no screen here).
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  public BackgroundableProcessIndicator(Task.Backgroundable task) {
  }
}
