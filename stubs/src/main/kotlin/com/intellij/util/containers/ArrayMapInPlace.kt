// Stand-in for the IDE platform: in-place array mapping helper of the containers utilities.
package com.intellij.util.containers

inline fun <T> Array<T>.mapInPlace(transform: (T) -> T): Array<T> {
  for (i in indices) {
    this[i] = transform(this[i])
  }
  return this
}

inline fun <T, reified R> Array<out T>.map2Array(transform: (T) -> R): Array<R> = Array(size) { transform(this[it]) }

inline fun <T, reified R> Collection<T>.map2Array(transform: (T) -> R): Array<R> {
  val iterator = iterator()
  return Array(size) { transform(iterator.next()) }
}
