// Stand-in for the IDE platform: computes a parameterized cached value together with what it depends on.
package com.intellij.psi.util;

@FunctionalInterface
public interface ParameterizedCachedValueProvider<T, P> {
  CachedValueProvider.Result<T> compute(P param);
}
