// Stand-in for the IDE platform: produces a value that is never null.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NotNullProducer<T> {
  @NotNull T produce();
}
