// Stand-in for the IDE platform: min and max of comparable values.
package com.intellij.util.containers;

public final class ComparatorUtil {
  private ComparatorUtil() {
  }

  public static boolean equalsNullable(Object a, Object b) {
    return java.util.Objects.equals(a, b);
  }

  public static <T extends Comparable<? super T>> T max(T o1, T o2) {
    // Null returns the other argument; the platform wants non-null.
    if (o1 == null) return o2;
    if (o2 == null) return o1;
    return o1.compareTo(o2) >= 0 ? o1 : o2;
  }

  public static <T extends Comparable<? super T>> T min(T o1, T o2) {
    if (o1 == null) return o2;
    if (o2 == null) return o1;
    return o1.compareTo(o2) <= 0 ? o1 : o2;
  }
}
