/*
 * Maps an argument list item to names suggested from its expression, returning a non-null list
 * though the interface permits null.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.util.Function
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.refactoring.SwiftNameSuggestionManager

internal object SuggestedNamesFunction : Function<SwiftArgumentListItem, List<String>?> {
    override fun `fun`(a: SwiftArgumentListItem): List<String> = SwiftNameSuggestionManager.suggestNames(a.expression)
}
