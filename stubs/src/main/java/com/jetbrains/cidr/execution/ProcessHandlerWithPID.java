// Stand-in for the C-family engine: a process handler that knows the started program's pid.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.concurrent.TimeoutException;

public interface ProcessHandlerWithPID {
  int getPID() throws ExecutionException;

  int getPID(long timeoutMillis) throws ExecutionException, TimeoutException;

  GeneralCommandLine getTargetCommandLine();

  // the process handler's own members (a ProcessHandlerWithPID is a process handler)
  void addProcessListener(com.intellij.execution.process.ProcessListener listener);

  void startNotify();

  void destroyProcess();

  void detachProcess();

  boolean waitFor();
}
