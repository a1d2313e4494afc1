/*
 * Adapts a two-argument Kotlin lambda to Java's BiFunction, forwarding both arguments unchanged.
 */
package com.jetbrains.swift.codeinsight.highlighting

import java.util.function.BiFunction

private class PrebuildBiFunction(private val f: (Any?, Any?) -> Any?) : BiFunction<Any?, Any?, Any?> {
  override fun apply(t: Any?, u: Any?) = f(t, u)
}
