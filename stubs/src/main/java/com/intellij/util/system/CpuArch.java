// Stand-in for the IDE platform: the processor architecture of this machine.
package com.intellij.util.system;

import java.util.Locale;

public enum CpuArch {
  X86, X86_64, ARM32, ARM64, OTHER, UNKNOWN;

  public static final CpuArch CURRENT = fromString(System.getProperty("os.arch"));

  public static CpuArch fromString(String arch) {
    if (arch == null) return UNKNOWN;
    String a = arch.toLowerCase(Locale.ROOT);
    if (a.equals("x86_64") || a.equals("amd64")) return X86_64;
    if (a.equals("i386") || a.equals("x86") || a.equals("i686")) return X86;
    if (a.equals("aarch64") || a.equals("arm64")) return ARM64;
    if (a.startsWith("arm")) return ARM32;
    return OTHER;
  }

  public static boolean isIntel64() {
    return CURRENT == X86_64;
  }

  public static boolean isIntel() {
    return CURRENT == X86 || CURRENT == X86_64;
  }

  public static boolean isArm64() {
    return CURRENT == ARM64;
  }

  public static boolean isArm() {
    return CURRENT == ARM32 || CURRENT == ARM64;
  }
}
