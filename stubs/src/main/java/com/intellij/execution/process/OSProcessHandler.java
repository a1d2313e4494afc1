// Stand-in for the IDE platform: the handler of a started operating-system process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class OSProcessHandler extends CapturingProcessHandler {
  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /** A handler that does not report its output to the log. */
  public static class Silent extends OSProcessHandler {
    public Silent(GeneralCommandLine commandLine) throws ExecutionException {
      super(commandLine);
    }
  }
}
