// Stand-in for the IDE platform: what an executed run profile state gives back (its console and process).
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;

public interface ExecutionResult {
  ProcessHandler getProcessHandler();
}
