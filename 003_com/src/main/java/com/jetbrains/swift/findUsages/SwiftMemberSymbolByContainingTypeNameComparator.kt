/*
 * Orders member symbols by their containing type's name; each must have a containing type.
 */
package com.jetbrains.swift.findUsages

import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftMemberSymbolByContainingTypeNameComparator : Comparator<SwiftMemberSymbol> {
  override fun compare(a: SwiftMemberSymbol, b: SwiftMemberSymbol): Int {
    return compareValues(a.containingTypeSymbol!!.name, b.containingTypeSymbol!!.name)
  }
}
