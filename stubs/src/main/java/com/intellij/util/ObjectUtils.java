// Stand-in for the IDE platform: small helpers for nullable values.
package com.intellij.util;

import java.util.function.Consumer;
import java.util.function.Function;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static final Object NULL = sentinel("ObjectUtils.NULL");

  public static Object sentinel(String name) {
    return new Object() {
      @Override
      public String toString() {
        return name;
      }
    };
  }

  public static <T> T notNull(T value) {
    if (value == null) throw new NullPointerException();
    return value;
  }

  public static <T> T nullizeByCondition(T value, java.util.function.Predicate<? super T> condition) {
    return value != null && condition.test(value) ? null : value;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static <T> T chooseNotNull(T t1, T t2) {
    return t1 == null ? t2 : t1;
  }

  public static <T> T coalesce(T t1, T t2) {
    return t1 == null ? t2 : t1;
  }

  public static <T> T coalesce(T t1, T t2, T t3) {
    return t1 != null ? t1 : t2 != null ? t2 : t3;
  }

  @SafeVarargs
  public static <T> T coalesce(T... values) {
    if (values == null) return null;
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }

}
