/*
 * Returns false on the first call, stopping any iteration it is passed to.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.Processor
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal object RejectAllTypesProcessor : Processor<SwiftTypeSymbol?> {

  override fun process(
    symbol: SwiftTypeSymbol?
  ): Boolean {
    return false
  }
}
