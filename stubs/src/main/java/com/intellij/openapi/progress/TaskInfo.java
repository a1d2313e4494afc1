// Stand-in for the IDE platform: what a background task shows (title, whether and how it can be cancelled).
package com.intellij.openapi.progress;

public interface TaskInfo {
  String getTitle();

  boolean isCancellable();

  String getCancelText();

  String getCancelTooltipText();
}
