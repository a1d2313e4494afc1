package com.jetbrains.swift.codeinsight.resolve.recursive

/** A computation run on a new inference stack frame; null when it gives no result. */
fun interface RecursiveComputation<R> {
  fun tryComputing(): R?
}
