// Stand-in for the IDE platform: the progress indicator a background task shows in the status bar (no UI here).
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  public BackgroundableProcessIndicator(Task.Backgroundable task) {
  }
}
