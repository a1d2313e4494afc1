// Stand-in for the IDE platform: a pattern an object matches or not.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o);

  boolean accepts(Object o, ProcessingContext context);
}
