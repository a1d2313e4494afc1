// Stand-in for the IDE platform: array helpers.
package com.intellij.util;

import java.util.Arrays;

public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {}

  public static String[] toStringArray(java.util.Collection<String> collection) {
    return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }

  /**
   * Always copies into a new array, whereas the platform returns one input unchanged when the
   * other is empty.
   */
  public static <T> T[] mergeArrays(T[] a1, T[] a2) {
    T[] result = Arrays.copyOf(a1, a1.length + a2.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  @SafeVarargs
  public static <T> boolean contains(T o, T... array) {
    for (T t : array) if (java.util.Objects.equals(t, o)) return true;
    return false;
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> boolean isEmpty(T[] array) {
    return array == null || array.length == 0;
  }
}
