// Stand-in for the IDE platform: a callback that takes one value (also a java.util.function.Consumer).
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> extends java.util.function.Consumer<T> {
  void consume(T t);

  @Override
  default void accept(T t) {
    consume(t);
  }
}
