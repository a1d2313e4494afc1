/*
 * Private helpers for building find-usages text over member symbol lists.
 */
package com.jetbrains.swift.findUsages

import com.intellij.ide.nls.NlsMessages
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol

/**
 * One or two items are joined as an "and" list; three or more become bullet lines.
 */
private fun <T> List<T>.joinToAndJoinedOrMultilineString(transform: (T) -> String): String =
  when (size) {
    1, 2 -> NlsMessages.formatAndList(map(transform))
    else -> joinToString(separator = "\n• ", prefix = "\n• ", transform = transform)
  }

private fun List<SwiftMemberSymbol>.filterInherited(context: SwiftContext): List<SwiftMemberSymbol> {
  // Drops a when another symbol's containing type inherits from, or is, a's containing type, so
  // members of the most derived types remain.
  return filter { a -> none { b -> b !== a && SwiftInheritanceService.getInstance(context).checkInheritorOrSelf(b.containingTypeSymbol!!, a.containingTypeSymbol!!) } }
}
