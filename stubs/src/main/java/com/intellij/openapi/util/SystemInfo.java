// Stand-in for the IDE platform: facts about the operating system the host runs on.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfo {
  private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

  public static final String OS_VERSION = System.getProperty("os.version", "").toLowerCase(java.util.Locale.ENGLISH);
  public static final boolean isWindows = OS_NAME.startsWith("windows");
  public static final boolean isMac = OS_NAME.startsWith("mac");
  public static final boolean isLinux = OS_NAME.startsWith("linux");

  private SystemInfo() {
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
