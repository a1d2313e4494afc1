// Stand-in for the IDE platform: sends signals to processes with kill(1).
package com.intellij.execution.process;

import java.io.IOException;

public final class UnixProcessManager {
  public static final int SIGINT = 2;
  public static final int SIGKILL = 9;
  public static final int SIGTERM = 15;

  private UnixProcessManager() {
  }

  public static int sendSignal(int pid, int signal) {
    try {
      // Runs the kill command, unlike the platform, which calls the C library's kill.
      return new ProcessBuilder("kill", "-" + signal, Integer.toString(pid)).start().waitFor();
    }
    catch (IOException e) {
      return -1;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return -1;
    }
  }
}
