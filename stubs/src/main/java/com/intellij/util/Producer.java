// Stand-in for the IDE platform: produces a value, or null.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface Producer<T> {
  @Nullable T produce();
}
