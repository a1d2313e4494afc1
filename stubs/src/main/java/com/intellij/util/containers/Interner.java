// Stand-in for the IDE platform: keeps one instance of each equal value.
package com.intellij.util.containers;

public interface Interner<T> {
  T intern(T name);

  /** An interner of strings over a map. */
  static Interner<String> createStringInterner() {
    java.util.Map<String, String> map = new java.util.concurrent.ConcurrentHashMap<>();
    return name -> name == null ? null : map.computeIfAbsent(name, n -> n);
  }
}
