// Stand-in for the IDE platform: reads Java system properties.
package com.intellij.util;

public final class SystemProperties {
  private SystemProperties() {}

  public static String getLineSeparator() {
    return System.lineSeparator();
  }

  public static String getUserName() {
    return System.getProperty("user.name", "");
  }

  public static String getUserHome() {
    return System.getProperty("user.home", "");
  }

}
