// Stand-in for the IDE platform: an execution result of a console and a process handler.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;

public class DefaultExecutionResult implements ExecutionResult {
  private final Object myConsole;
  private final ProcessHandler myProcessHandler;

  public DefaultExecutionResult(Object console, ProcessHandler processHandler) {
    myConsole = console;
    myProcessHandler = processHandler;
  }

  public Object getExecutionConsole() {
    return myConsole;
  }

  @Override
  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }
}
