/*
 * Formats a list as one item, as "a and b", or as a bullet list, and drops member symbols related
 * by SwiftSearchUtil.checkInheritorOrSelf.
 */
package com.jetbrains.swift.findUsages

import com.jetbrains.swift.search.SwiftSearchUtil
import com.jetbrains.swift.symbols.SwiftMemberSymbol

private fun <T> List<T>.joinToAndJoinedOrMultilineString(transform: (T) -> String) =
  when(size) {
    1 -> transform(first())
    2 -> transform(first()) + " and " + transform(last())
    else -> joinToString("\n• ", "\n• ", transform = transform)
  }

/**
 * Identity (!==) keeps a symbol from matching itself, and the !! requires every symbol to have a
 * containing type.
 */
private fun List<SwiftMemberSymbol>.filterInherited() = filterNot { symbol ->
  any { it !== symbol && SwiftSearchUtil.checkInheritorOrSelf(it.containingTypeSymbol!!, symbol.containingTypeSymbol!!, null) }
}
