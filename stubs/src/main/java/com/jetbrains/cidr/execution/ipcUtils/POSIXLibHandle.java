// Stand-in for the native service: the dlopen() mode flags of POSIX.
package com.jetbrains.cidr.execution.ipcUtils;

public final class POSIXLibHandle {
  public static final int RTLD_LAZY = 0x1;
  public static final int RTLD_NOW = 0x2;
  public static final int RTLD_LOCAL = 0x4;
  public static final int RTLD_GLOBAL = 0x8;

  private final java.io.File myFile;

  private POSIXLibHandle() {
    myFile = null;
  }

  /** A handle on the native library in the given file; {@link #load()} opens it. */
  public POSIXLibHandle(java.io.File file) {
    myFile = file;
  }

  /** Opens the library; false when the file is missing or is not a loadable library. */
  public boolean load() {
    if (myFile == null || !myFile.isFile()) return false;
    try {
      System.load(myFile.getAbsolutePath());
      return true;
    }
    catch (UnsatisfiedLinkError | SecurityException e) {
      return false;
    }
  }
}
