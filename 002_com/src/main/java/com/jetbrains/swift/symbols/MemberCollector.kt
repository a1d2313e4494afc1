/*
 * Converts each Objective-C member through the converting context and adds the result to its
 * member map by name. Methods named in the accessor set, as AccessorNameCollector fills it, are
 * skipped so explicit property accessors are not added as separate methods, and iteration always
 * continues.
 */
package com.jetbrains.swift.symbols

import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverterImpl.ConvertingContext

private class MemberCollector(
  private val context: ConvertingContext,
  private val accessorNames: HashSet<String>
) : Processor<OCSymbol<*>> {
  override fun process(member: OCSymbol<*>): Boolean {
    if (member is OCMethodSymbol && accessorNames.contains(member.name)) {
      return true // property accessor
    }
    val converted = context.convertMember(member)
    if (converted != null) {
      assert(converted is SwiftMemberSymbol)
      context.myMembers.add(converted.name, converted as SwiftMemberSymbol)
    }
    return true
  }
}
