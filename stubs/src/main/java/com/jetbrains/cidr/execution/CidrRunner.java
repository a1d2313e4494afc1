// Stand-in for the C-family engine: the program runner of its run configurations (Run executor): saves the edited
// documents, as the platform does before a run starts, asks the configuration for its state, executes it and hands
// the run's descriptor (console and process) to the callback.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;

public class CidrRunner implements ProgramRunner<Object> {
  @Override
  public String getRunnerId() {
    return "CidrRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof CidrRunConfiguration;
  }

  /** The settings this runner keeps for a configuration (none here). */
  public RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return null;
  }

  /** Counts the run of a configuration in the usage statistics (nothing is counted here). */
  protected void triggerUsage(RunnerAndConfigurationSettings settings) {
  }

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    // the run's tools read the files, so what was typed is saved first
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    RunContentDescriptor descriptor = doExecute(state, environment);
    if (descriptor == null) return;
    if (environment.getCallback() != null) environment.getCallback().processStarted(descriptor);
    // the process's output is read on a thread of its own, as the platform's process handlers do once started
    if (descriptor.getProcessHandler() instanceof CapturingProcessHandler handler) {
      Thread thread = new Thread(() -> handler.runProcess(), "run of " + environment.getRunProfile().getName());
      thread.setDaemon(true);
      thread.start();
    }
    else descriptor.getProcessHandler().startNotify();
  }

  /** Executes the state: the run's descriptor (console and process, started by the caller), none when nothing ran. */
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    if (result == null) return null;
    Object console = result instanceof DefaultExecutionResult r ? r.getExecutionConsole() : null;
    return new RunContentDescriptor(console instanceof ExecutionConsole c ? c : null, result.getProcessHandler(),
                                    environment.getRunProfile().getName());
  }
}
