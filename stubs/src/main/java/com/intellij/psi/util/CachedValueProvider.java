// Stand-in for the IDE platform: computes a cached value together with what it depends on.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T myValue;
    private final Object[] myDependencies;

    public Result(T value, Object... dependencies) {
      myValue = value;
      myDependencies = dependencies;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }

    public T getValue() {
      return myValue;
    }

    /** Sum of the dependencies' modification counts; -1 when a dependency is not a tracker (always out of date). */
    long stamp() {
      long sum = 0;
      for (Object d : myDependencies) {
        if (!(d instanceof ModificationTracker)) return -1;
        sum += ((ModificationTracker)d).getModificationCount();
      }
      return sum;
    }
  }
}
