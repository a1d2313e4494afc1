/*
 * Wraps a Long module timestamp as an inline value class, with a zero constant.
 */
package com.jetbrains.swift.codeinsight.resolve.module

@JvmInline
value class SwiftModuleTimestamp(val timestamp: Long) {
  companion object {
    val zero: SwiftModuleTimestamp = SwiftModuleTimestamp(0)
  }
}
