// Stand-in for the IDE platform: a cached value computed from a parameter, kept until its dependencies change.
package com.intellij.psi.util;

public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);
}
