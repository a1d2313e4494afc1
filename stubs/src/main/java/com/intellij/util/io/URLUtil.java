// Stand-in for the IDE platform: URL protocol names.
package com.intellij.util.io;

public final class URLUtil {
  public static final String FILE_PROTOCOL = "file";
  public static final String JAR_PROTOCOL = "jar";

  private URLUtil() {
  }
}
