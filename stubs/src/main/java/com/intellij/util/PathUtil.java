// Stand-in for the IDE platform: path-string helpers.
package com.intellij.util;

public final class PathUtil {
  private PathUtil() {
  }

  /** The last part of a path ("/" or "\\" separated). */
  public static String getFileName(String path) {
    if (path.isEmpty()) return "";
    String p = path.replace('\\', '/');
    while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    int i = p.lastIndexOf('/');
    return i < 0 ? p : p.substring(i + 1);
  }

  public static String getParentPath(String path) {
    String p = path.replace('\\', '/');
    int i = p.lastIndexOf('/');
    return i <= 0 ? "" : p.substring(0, i);
  }

  /** A name without separators, NUL and the names "." and "..". */
  public static boolean isValidFileName(String fileName) {
    if (fileName == null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) return false;
    for (int i = 0; i < fileName.length(); i++) {
      char c = fileName.charAt(i);
      if (c == '/' || c == '\\' || c == 0 || c == ':') return false;
    }
    return true;
  }

  public static String toSystemIndependentName(String path) {
    return path == null ? null : path.replace('\\', '/');
  }
}
