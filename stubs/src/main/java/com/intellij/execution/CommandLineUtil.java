// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

public final class CommandLineUtil {
  private CommandLineUtil() {
  }

  /** The file name of the command's executable (the first word of the command line). */
  public static String extractPresentableName(String commandLine) {
    String executable = commandLine.trim().split("\\s+", 2)[0];
    int slash = executable.lastIndexOf('/');
    return slash < 0 ? executable : executable.substring(slash + 1);
  }
}
