package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.vfs.VirtualFile

/**
 * The Objective-C headers a Swift source module sees: the module's own bridging headers and the headers they
 * include, in inclusion order, each once.
 */
class SwiftAllBridgingHeaders(val headers: List<VirtualFile>) {
  fun contains(file: VirtualFile): Boolean = file in headers

  fun isEmpty(): Boolean = headers.isEmpty()

  override fun toString(): String = "SwiftAllBridgingHeaders(${headers.size})"

  companion object {
    @JvmField
    val EMPTY: SwiftAllBridgingHeaders = SwiftAllBridgingHeaders(emptyList())
  }
}
