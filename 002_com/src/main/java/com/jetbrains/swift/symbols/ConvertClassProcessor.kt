/*
 * A Swift type-symbol processor that passes its name, element and enum set to
 * SwiftAbstractSymbolProcessor and keeps the Objective-C interface symbol it was built with.
 */
package com.jetbrains.swift.symbols

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import java.util.EnumSet

private class ConvertClassProcessor(private val interfaceSymbol: OCInterfaceSymbol,
                                    name: String,
                                    element: PsiElement,
                                    set: EnumSet<*>) :
  SwiftAbstractSymbolProcessor<SwiftTypeSymbol>(name, element, set) {
  /**
   * Returning false stops processing at the first symbol.
   */
  override fun processImpl(symbol: SwiftTypeSymbol, state: ResolveState): Boolean {
    return false
  }
}
