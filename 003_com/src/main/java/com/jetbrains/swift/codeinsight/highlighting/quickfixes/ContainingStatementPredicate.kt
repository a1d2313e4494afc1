/*
 * Matches any statement whose text range covers the stored reference element's text offset, so
 * nested statements can all pass.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftStatement

import java.util.function.Predicate

internal class ContainingStatementPredicate(private val element: SwiftReferenceElement<*>) : Predicate<SwiftStatement> {
    override fun test(s: SwiftStatement): Boolean = s.textRange.contains(element.textOffset)
}
