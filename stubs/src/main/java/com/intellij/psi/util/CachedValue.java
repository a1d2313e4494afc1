// Stand-in for the IDE platform: a value computed on demand and kept until its dependencies change.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();

  CachedValueProvider<T> getValueProvider();

  boolean hasUpToDateValue();
}
