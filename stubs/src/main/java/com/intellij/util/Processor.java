// Stand-in for the IDE platform: a visitor that returns false to stop processing.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
