/*
 * Function-object wrapper that hands each Objective-C symbol to the converting context's member
 * conversion and returns the result unchanged, null included.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal class MemberConverter(private val context: SwiftObjcSymbolsConverterImpl.ConvertingContext) : (OCSymbol) -> SwiftSymbol? {
  override fun invoke(it: OCSymbol): SwiftSymbol? {
    return context.doConvertMember(it)
  }
}
