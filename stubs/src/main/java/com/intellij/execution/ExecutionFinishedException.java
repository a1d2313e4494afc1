// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

public class ExecutionFinishedException extends ExecutionException {
  public ExecutionFinishedException() {
    super("Execution finished");
  }

  public ExecutionFinishedException(Throwable cause) {
    super(cause);
  }
}
