package com.jetbrains.swift.symbols

import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor

/**
 * The symbols declared inside the code blocks of a file (local variables, functions, types, labels), offered by name.
 */
interface SwiftLocalSymbols {
  /** Offers the symbols of the processor's name; false when it stopped. */
  fun process(processor: SwiftSymbolProcessor): Boolean

  companion object {
    @JvmField
    val EMPTY: SwiftLocalSymbols = object : SwiftLocalSymbols {
      override fun process(processor: SwiftSymbolProcessor): Boolean = true
    }
  }
}
