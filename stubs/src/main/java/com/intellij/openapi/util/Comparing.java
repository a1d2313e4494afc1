// Stand-in for the IDE platform: null-safe equality and comparison.
package com.intellij.openapi.util;

import java.util.Arrays;
import java.util.Objects;

public final class Comparing {
  private Comparing() {
  }

  public static <T> boolean equal(T o1, T o2) {
    if (o1 == o2) return true;
    if (o1 == null || o2 == null) return false;
    if (o1 instanceof Object[] && o2 instanceof Object[]) return Arrays.deepEquals((Object[])o1, (Object[])o2);
    return o1.equals(o2);
  }

  public static boolean equal(String s1, String s2) {
    return Objects.equals(s1, s2);
  }

  public static boolean equal(CharSequence s1, CharSequence s2, boolean caseSensitive) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null) return false;
    String a = s1.toString();
    String b = s2.toString();
    return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }

  public static int hashcode(Object o) {
    return o == null ? 0 : o.hashCode();
  }

  public static int hashcode(Object o1, Object o2) {
    return hashcode(o1) ^ hashcode(o2);
  }

  public static <T extends Comparable<? super T>> int compare(T o1, T o2) {
    if (o1 == o2) return 0;
    if (o1 == null) return -1;
    if (o2 == null) return 1;
    return o1.compareTo(o2);
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }

  public static int compare(long a, long b) {
    return Long.compare(a, b);
  }

  public static int compare(boolean a, boolean b) {
    return Boolean.compare(a, b);
  }
}
