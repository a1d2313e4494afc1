/*
 * Wraps the context's doConvertMember as a function value, returning its Swift symbol, or null,
 * unchanged for each Objective-C symbol.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverterImpl.ConvertingContext

private class MemberConverter(
  private val context: ConvertingContext
) : (OCSymbol<*>) -> SwiftSymbol? {
  override fun invoke(it: OCSymbol<*>): SwiftSymbol? {
    return context.doConvertMember(it)
  }
}
