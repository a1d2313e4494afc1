// Stand-in for the IDE platform: whether a task shows in the background or in a dialog.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  PerformInBackgroundOption ALWAYS_BACKGROUND = new PerformInBackgroundOption() {};
}
