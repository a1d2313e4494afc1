/*
 * Orders property symbols by ascending offset, so offsets 8 and 0 sort as 0 then 8. Both arguments
 * must be non-null.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol

private class UnionInitializerComparator : java.util.Comparator<SwiftPropertySymbol?> {
  override fun compare(o1: SwiftPropertySymbol?, o2: SwiftPropertySymbol?): Int {
    return Integer.compare(o1!!.offset, o2!!.offset)
  }
}
