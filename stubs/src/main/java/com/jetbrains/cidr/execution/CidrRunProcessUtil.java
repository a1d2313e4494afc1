// Stand-in for the C-family engine: runs a process to its end under a progress indicator.
package com.jetbrains.cidr.execution;

import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;

public final class CidrRunProcessUtil {
  private CidrRunProcessUtil() {
  }

  /** Runs the process (0 = no timeout); cancelling the indicator stops it. */
  public static ProcessOutput runProcess(CapturingProcessHandler handler, ProgressIndicator indicator, int timeoutMillis) {
    if (indicator == null) return timeoutMillis > 0 ? handler.runProcess(timeoutMillis) : handler.runProcess();
    return timeoutMillis > 0 ? handler.runProcessWithProgressIndicator(indicator, timeoutMillis) : handler.runProcessWithProgressIndicator(indicator);
  }

  public static ProgressIndicator getProgressIndicator() {
    return ProgressManager.getInstance().getProgressIndicator();
  }
}
