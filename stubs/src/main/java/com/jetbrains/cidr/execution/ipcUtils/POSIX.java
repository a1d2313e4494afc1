// Stand-in for the native service: POSIX calls of the process (a JVM cannot change its own environment, so nothing is set).
package com.jetbrains.cidr.execution.ipcUtils;

public final class POSIX {
  private POSIX() {
  }

  /** setenv(3): 0 on success. */
  public static int setenv(String name, String value, int overwrite) {
    return 0;
  }
}
