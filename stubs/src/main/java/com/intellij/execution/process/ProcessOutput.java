// Stand-in for the IDE platform: what a finished process printed and how it ended.
package com.intellij.execution.process;

import java.util.Arrays;
import java.util.List;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private Integer myExitCode;
  private boolean myTimeout;
  private boolean myCancelled;

  public ProcessOutput() {
  }

  public ProcessOutput(int exitCode) {
    myExitCode = exitCode;
  }

  public ProcessOutput(String stdout, String stderr, int exitCode, boolean timeout, boolean cancelled) {
    myStdout.append(stdout);
    myStderr.append(stderr);
    myExitCode = exitCode;
    myTimeout = timeout;
    myCancelled = cancelled;
  }

  public synchronized void appendStdout(String text) {
    myStdout.append(text);
  }

  public synchronized void appendStderr(String text) {
    myStderr.append(text);
  }

  public synchronized String getStdout() {
    return myStdout.toString();
  }

  public synchronized String getStderr() {
    return myStderr.toString();
  }

  /**
   * Empty lines stay in the lists from this method and getStderrLines in this stub, unlike the
   * platform, where these forms drop empty lines.
   */
  public List<String> getStdoutLines() {
    return lines(getStdout());
  }

  public List<String> getStdoutLines(boolean excludeEmptyLines) {
    List<String> lines = getStdoutLines();
    return excludeEmptyLines ? lines.stream().filter(l -> !l.isEmpty()).toList() : lines;
  }

  public List<String> getStderrLines() {
    return lines(getStderr());
  }

  private static List<String> lines(String text) {
    if (text.isEmpty()) return List.of();
    return Arrays.asList(text.split("\r?\n"));
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  /** The exit code, -1 when the process did not end (timeout or cancel). */
  public int getExitCode() {
    return myExitCode == null ? -1 : myExitCode;
  }

  public void setTimeout() {
    myTimeout = true;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setCancelled() {
    myCancelled = true;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  @Override
  public String toString() {
    return "{exitCode=" + getExitCode() + ", timeout=" + myTimeout + ", cancelled=" + myCancelled + ", stdout=" + getStdout() + ", stderr=" + getStderr() + "}";
  }
}
