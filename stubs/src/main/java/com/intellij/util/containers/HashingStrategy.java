// Stand-in for the IDE platform: how a collection hashes and compares its elements.
package com.intellij.util.containers;

import java.util.Objects;

public interface HashingStrategy<T> {
  int hashCode(T object);

  boolean equals(T o1, T o2);

  @SuppressWarnings("unchecked")
  static <T> HashingStrategy<T> identity() {
    return (HashingStrategy<T>)IDENTITY;
  }

  @SuppressWarnings("unchecked")
  static <T> HashingStrategy<T> canonical() {
    return (HashingStrategy<T>)CANONICAL;
  }

  HashingStrategy<Object> IDENTITY = new HashingStrategy<Object>() {
    @Override
    public int hashCode(Object object) {
      return System.identityHashCode(object);
    }

    @Override
    public boolean equals(Object o1, Object o2) {
      return o1 == o2;
    }
  };

  HashingStrategy<Object> CANONICAL = new HashingStrategy<Object>() {
    @Override
    public int hashCode(Object object) {
      return Objects.hashCode(object);
    }

    @Override
    public boolean equals(Object o1, Object o2) {
      return Objects.equals(o1, o2);
    }
  };
}
