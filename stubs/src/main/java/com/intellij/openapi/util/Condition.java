// Stand-in for the IDE platform: a predicate.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);

  Condition<Object> TRUE = t -> true;
  Condition<Object> FALSE = t -> false;
  Condition<Object> NOT_NULL = t -> t != null;
}
