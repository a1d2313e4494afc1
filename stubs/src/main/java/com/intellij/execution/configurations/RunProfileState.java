// Stand-in for the IDE platform: the prepared state of a run profile, which starts the process when executed.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

public interface RunProfileState {
  default ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    return null;
  }
}
