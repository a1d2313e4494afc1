// Stand-in for the IDE platform: a major.minor.bugfix version, compared part by part.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Version implements Comparable<Version> {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  @Override
  public int compareTo(Version o) {
    if (major != o.major) return Integer.compare(major, o.major);
    if (minor != o.minor) return Integer.compare(minor, o.minor);
    return Integer.compare(bugfix, o.bugfix);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Version)) return false;
    Version v = (Version)o;
    return major == v.major && minor == v.minor && bugfix == v.bugfix;
  }

  @Override
  public int hashCode() {
    return Objects.hash(major, minor, bugfix);
  }

  /** "5", "5.1" or "5.1.2": trailing zero parts left out. */
  public String toCompactString() {
    if (bugfix != 0) return major + "." + minor + "." + bugfix;
    if (minor != 0) return major + "." + minor;
    return String.valueOf(major);
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + bugfix;
  }

  public boolean lessThan(int major) { return compareTo(new Version(major, 0, 0)) < 0; }
  public boolean lessThan(int major, int minor) { return compareTo(new Version(major, minor, 0)) < 0; }
  public boolean lessThan(int major, int minor, int bugfix) { return compareTo(new Version(major, minor, bugfix)) < 0; }
  public boolean isOrGreaterThan(int major) { return !lessThan(major); }
  public boolean isOrGreaterThan(int major, int minor) { return !lessThan(major, minor); }
  public boolean isOrGreaterThan(int major, int minor, int bugfix) { return !lessThan(major, minor, bugfix); }

  /** Up to three dot-separated numbers at the start of the text; null when it starts with none. */
  public static Version parseVersion(String text) {
    if (text == null) return null;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?").matcher(text);
    if (!m.find()) return null;
    return new Version(Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                       m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
  }

  /** The major part is that number. */
  public boolean is(int major) {
    return this.major == major;
  }
}
