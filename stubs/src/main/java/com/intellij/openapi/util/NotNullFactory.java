// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.util;

import java.util.function.Supplier;

@FunctionalInterface
public interface NotNullFactory<T> extends Supplier<T> {
  T create();

  @Override
  default T get() {
    return create();
  }
}
