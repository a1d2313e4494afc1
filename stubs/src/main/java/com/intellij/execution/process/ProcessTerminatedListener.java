// Stand-in for the IDE platform: prints the exit code of a process when it ends.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessTerminatedListener {
  private ProcessTerminatedListener() {
  }

  public static void attach(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        processHandler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
      }
    });
  }
}
