/*
 * Callback that converts each Objective-C enum member through the converting context and adds the
 * result, keyed by its name, to the context's member map.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol

internal class EnumOrOptionSetMembersProcessor(
  private val context: SwiftObjcSymbolsConverterImpl.ConvertingContext,
  private val trimLength: Int
) : (OCSymbol) -> Boolean {
  override fun invoke(symbol: OCSymbol): Boolean {
    val converted = context.convertEnumOrOptionSetMember(symbol, trimLength)
    if (converted != null) {
      assert(converted is SwiftMemberSymbol)
      context.myMembers!!.add(converted.name, converted as SwiftMemberSymbol)
    }
    // Always true, so iteration covers every member even when a symbol converts to nothing.
    return true
  }
}
