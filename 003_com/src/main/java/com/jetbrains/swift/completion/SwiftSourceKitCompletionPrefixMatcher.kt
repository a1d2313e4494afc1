/*
 * Provides the name used for parameter-aware prefix matching. SourceKit argument-list items lose
 * their first and last characters; other elements use the inherited logic.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.LookupElement

class SwiftSourceKitCompletionPrefixMatcher(prefix: String) : SwiftWithParametersPrefixMatcher(prefix, true) {
    override fun buildNameWithParameters(element: LookupElement): String? {
        if (element !is SwiftSourceKitCompletionLookupElement) return super.buildNameWithParameters(element)

        val nameWithoutTypes = element.item.name
        return when {
            // For example, "(x:)" becomes "x:". Names of two or fewer characters stay whole, so
            // "()" is kept as it is.
            element.isArgumentList && nameWithoutTypes.length > 2 -> nameWithoutTypes.substring(1, nameWithoutTypes.length - 1)
            else -> nameWithoutTypes
        }
    }
}
