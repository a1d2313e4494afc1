// Stand-in for the native service: the dlopen() mode flags of POSIX.
package com.jetbrains.cidr.execution.ipcUtils;

public final class POSIXLibHandle {
  public static final int RTLD_LAZY = 0x1;
  public static final int RTLD_NOW = 0x2;
  public static final int RTLD_LOCAL = 0x4;
  public static final int RTLD_GLOBAL = 0x8;

  private POSIXLibHandle() {
  }
}
