/*
 * Adapts a one-argument Kotlin lambda to Java's Function interface.
 */
package com.jetbrains.swift.codeinsight.highlighting

import java.util.function.Function

private class PrebuildFunction(private val f: (Any?) -> Any?) : Function<Any?, Any?> {
  override fun apply(t: Any?) = f(t)
}
