// Stand-in for the IDE platform: compares version strings part by part (numbers as numbers).
package com.intellij.util.text;

public final class VersionComparatorUtil {
  private VersionComparatorUtil() {
  }

  public static int compare(String v1, String v2) {
    if (v1 == null) return v2 == null ? 0 : -1;
    if (v2 == null) return 1;
    String[] p1 = v1.split("[.\\-_]");
    String[] p2 = v2.split("[.\\-_]");
    for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
      String a = i < p1.length ? p1[i] : "0";
      String b = i < p2.length ? p2[i] : "0";
      int c;
      // Words compare as plain text here, so 1.0 sorts before 1.0-beta; the platform ranks beta
      // before a release.
      if (a.matches("\\d+") && b.matches("\\d+")) c = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
      else c = a.compareTo(b);
      if (c != 0) return c;
    }
    return 0;
  }
}
