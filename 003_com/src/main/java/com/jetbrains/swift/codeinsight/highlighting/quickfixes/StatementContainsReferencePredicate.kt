/*
 * A predicate that accepts statements whose text range contains the reference element's start
 * offset.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftStatement

internal class StatementContainsReferencePredicate(private val element: SwiftReferenceElement<*>) : Function1<SwiftStatement, Boolean> {

  override fun invoke(s: SwiftStatement): Boolean {
    // Only the start offset is tested, not the whole range of the reference.
    return s.textRange.contains(element.textOffset)
  }

}
