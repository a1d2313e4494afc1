// Stand-in for the IDE platform: keeps one instance of each equal value.
package com.intellij.util.containers;

public interface Interner<T> {
  T intern(T name);
}
