// Stand-in for the IDE platform: tells the standard output kinds of a process apart.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputType {
  private ProcessOutputType() {
  }

  public static boolean isStdout(Key<?> key) {
    return ProcessOutputTypes.STDOUT.equals(key);
  }

  public static boolean isStderr(Key<?> key) {
    return ProcessOutputTypes.STDERR.equals(key);
  }
}
