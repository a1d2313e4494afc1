// Stand-in for the IDE platform: an event of a running process (output text, exit code).
package com.intellij.execution.process;

public class ProcessEvent {
  private final String text;
  private final int exitCode;

  public ProcessEvent(String text) {
    this(text, 0);
  }

  public ProcessEvent(String text, int exitCode) {
    this.text = text;
    this.exitCode = exitCode;
  }

  public String getText() {
    return text;
  }

  public int getExitCode() {
    return exitCode;
  }
}
