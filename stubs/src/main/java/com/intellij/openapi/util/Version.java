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

  @Override
  public String toString() {
    return major + "." + minor + "." + bugfix;
  }
}
