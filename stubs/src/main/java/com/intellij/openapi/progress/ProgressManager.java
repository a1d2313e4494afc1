// Stand-in for the IDE platform: cancellation checks of the running process. The headless host runs no
// cancelable progress indicators; a check throws only when the running thread has been interrupted.
package com.intellij.openapi.progress;

public final class ProgressManager {
  private ProgressManager() {
  }

  public static void checkCanceled() throws ProcessCanceledException {
    if (Thread.currentThread().isInterrupted()) throw new ProcessCanceledException();
  }
}
