// Stand-in for the IDE platform: a callback that takes one value.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
