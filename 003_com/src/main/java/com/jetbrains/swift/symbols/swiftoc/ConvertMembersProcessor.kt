/*
 * Converts each visited Objective-C member through the converting context and adds the result to
 * the context's member multimap under its name; the accessor set must be filled before this runs.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcSymbolsConverterImpl.ConvertingContext

import gnu.trove.THashSet

internal class ConvertMembersProcessor
(
  private val context: ConvertingContext,
  private val accessorNames: THashSet<String>
) : Processor<OCSymbol> {

  override fun process(member: OCSymbol): Boolean {
    // Methods that are custom property accessors are skipped
    if (member is OCMethodSymbol && accessorNames.contains(member.getName()))
      return true

    val converted = context.convertMember(member)
    // Null conversions add nothing, and members sharing a name are kept side by side in the
    // multimap.
    if (converted != null) {
      assert(converted is SwiftMemberSymbol)
      context.myMembers.add(converted.getName(), converted as SwiftMemberSymbol)
    }
    return true
  }

}
