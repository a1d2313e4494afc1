/*
 * A predicate that accepts a symbol whose offset lies within the first pattern item's text range.
 */
package com.jetbrains.swift.findUsages

import com.jetbrains.swift.psi.SwiftPatternItem
import com.jetbrains.swift.symbols.SwiftSymbol

private class SwiftPatternItemFilter(
  private val firstPatternItem: SwiftPatternItem
) : (SwiftSymbol) -> Boolean {
  override fun invoke(it: SwiftSymbol): Boolean = firstPatternItem.textRange.contains(it.offset)
}
