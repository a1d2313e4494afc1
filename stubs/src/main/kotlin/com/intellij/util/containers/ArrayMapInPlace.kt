// Stand-in for the IDE platform: in-place array mapping helper of the containers utilities.
package com.intellij.util.containers

inline fun <T> Array<T>.mapInPlace(transform: (T) -> T): Array<T> {
  for (i in indices) {
    this[i] = transform(this[i])
  }
  return this
}
