// Stand-in for the IDE platform: facts about the operating system the host runs on.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfo {
  private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

  public static final String OS_VERSION = System.getProperty("os.version", "").toLowerCase(java.util.Locale.ENGLISH);
  public static final boolean isWindows = OS_NAME.startsWith("windows");
  public static final boolean isMac = OS_NAME.startsWith("mac");
  public static final boolean isLinux = OS_NAME.startsWith("linux");
  public static final String JAVA_VERSION = System.getProperty("java.version", "");
  public static final boolean isAppleJvm = System.getProperty("java.vm.vendor", "").contains("Apple");

  private SystemInfo() {
  }

  /** Whether the running Java is at least the version (e.g. "1.7", "1.6.0_65"; 9 and later count as 1.9 and later). */
  public static boolean isJavaVersionAtLeast(String version) {
    return compareVersions(legacy(JAVA_VERSION), legacy(version)) >= 0;
  }

  private static String legacy(String version) {
    return version.startsWith("1.") ? version : "1." + version;
  }

  private static int compareVersions(String a, String b) {
    String[] x = a.split("[._-]");
    String[] y = b.split("[._-]");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? parseOrZero(x[i]) : 0;
      int q = i < y.length ? parseOrZero(y[i]) : 0;
      if (p != q) return Integer.compare(p, q);
    }
    return 0;
  }

  private static int parseOrZero(String s) {
    String digits = s.replaceAll("\\D.*", "");
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }

  /** The macOS version as Xcode's build settings write it (e.g. "140200" for 14.2); "" off macOS. */
  public static String getMacOSVersionCode() {
    if (!isMac) return "";
    String[] parts = System.getProperty("os.version", "").split("\\.");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 3; i++) {
      String part = i < parts.length ? parts[i] : "0";
      sb.append(i == 0 ? part : String.format("%02d", Integer.parseInt(part.replaceAll("\\D", "0"))));
    }
    return sb.toString();
  }

  /** The macOS major version (e.g. "14"); "" off macOS. */
  public static String getMacOSMajorVersion() {
    return isMac ? System.getProperty("os.version", "").split("\\.")[0] : "";
  }

  public static String getMacOSMajorVersionCode() {
    String code = getMacOSVersionCode();
    return code.length() > 4 ? code.substring(0, code.length() - 2) + "00" : code;
  }

  public static String getMacOSMinorVersionCode() {
    String code = getMacOSVersionCode();
    return code.length() > 2 ? code.substring(code.length() - 4, code.length() - 2) : code;
  }
}
