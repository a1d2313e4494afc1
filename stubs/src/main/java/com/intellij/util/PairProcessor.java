// Stand-in for the IDE platform: a callback over pairs; false stops the walk.
package com.intellij.util;

public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
