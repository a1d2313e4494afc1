// Stand-in for the IDE platform: runs an execution environment with one executor; the runners come from plugin.xml.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner<S> {
  ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(ExecutionEnvironment environment) throws ExecutionException;

  /** Told of the run a runner started (its console and process). */
  interface Callback {
    void processStarted(com.intellij.execution.ui.RunContentDescriptor descriptor);
  }

  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner<?> each : PROGRAM_RUNNER_EP.getExtensionList()) if (each.canRun(executorId, profile)) return each;
    return null;
  }
}
