// Stand-in for the IDE platform: a computation that returns a value.
package com.intellij.openapi.util

fun interface Computable<T> {
  fun compute(): T
}
