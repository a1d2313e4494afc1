package com.jetbrains.swift.codeinsight.resolve

/**
 * What a module's Objective-C side gives its Swift code: the headers bridged in and the symbols they declare as
 * Swift sees them ([SwiftGlobalSymbols.EMPTY] when there are none).
 */
data class SwiftBridgingSymbols(val allBridgingHeaders: SwiftAllBridgingHeaders, val symbols: SwiftGlobalSymbols) {
  companion object {
    @JvmField
    val EMPTY: SwiftBridgingSymbols = SwiftBridgingSymbols(SwiftAllBridgingHeaders.EMPTY, SwiftGlobalSymbols.EMPTY)
  }
}
