// Stand-in for the IDE platform: ready-made predicates and their combinations.
package com.intellij.openapi.util;

public final class Conditions {
  private Conditions() {
  }

  @SuppressWarnings("unchecked")
  public static <T> Condition<T> alwaysTrue() {
    return (Condition<T>)Condition.TRUE;
  }

  @SuppressWarnings("unchecked")
  public static <T> Condition<T> alwaysFalse() {
    return (Condition<T>)Condition.FALSE;
  }

  @SuppressWarnings("unchecked")
  public static <T> Condition<T> notNull() {
    return (Condition<T>)Condition.NOT_NULL;
  }

  public static <T> Condition<T> is(T value) {
    return t -> java.util.Objects.equals(t, value);
  }

  public static <T> Condition<T> equalTo(Object value) {
    return t -> java.util.Objects.equals(t, value);
  }

  public static <T> Condition<T> instanceOf(Class<?> aClass) {
    return aClass::isInstance;
  }

  public static <T> Condition<T> not(Condition<? super T> c) {
    return t -> !c.value(t);
  }

  public static <T> Condition<T> and(Condition<? super T> c1, Condition<? super T> c2) {
    return t -> c1.value(t) && c2.value(t);
  }

  public static <T> Condition<T> or(Condition<? super T> c1, Condition<? super T> c2) {
    return t -> c1.value(t) || c2.value(t);
  }
}
