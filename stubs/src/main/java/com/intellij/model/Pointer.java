// Stand-in for the IDE platform: a pointer that gives its value again later (e.g. in another read action), null once
// the value is gone.
package com.intellij.model;

public interface Pointer<T> {
  T dereference();
}
