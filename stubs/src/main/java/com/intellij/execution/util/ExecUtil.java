// Stand-in for the IDE platform: runs a command line and reads its output.
package com.intellij.execution.util;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ExecUtil {
  private ExecUtil() {
  }

  /** The first line the command prints, null when it cannot run or prints nothing. */
  public static String execAndReadLine(GeneralCommandLine commandLine) {
    try {
      Process process = commandLine.toProcessBuilder().redirectErrorStream(false).start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line = reader.readLine();
        process.destroy();
        return line;
      }
    }
    catch (Exception e) {
      return null;
    }
  }

  /** Runs the command to its end and gives what it printed and its exit code. */
  public static com.intellij.execution.process.ProcessOutput execAndGetOutput(GeneralCommandLine commandLine)
    throws com.intellij.execution.ExecutionException {
    return new com.intellij.execution.process.CapturingProcessHandler(commandLine).runProcess();
  }

  /** Runs the command to its end or the timeout (milliseconds) and gives what it printed and its exit code. */
  public static com.intellij.execution.process.ProcessOutput execAndGetOutput(GeneralCommandLine commandLine, int timeoutInMilliseconds)
    throws com.intellij.execution.ExecutionException {
    return new com.intellij.execution.process.CapturingProcessHandler(commandLine).runProcess(timeoutInMilliseconds);
  }
}
