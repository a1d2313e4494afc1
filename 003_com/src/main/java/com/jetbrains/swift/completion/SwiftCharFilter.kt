/*
 * Decides what a typed character does to an open Swift completion popup: finish with the selected
 * item, extend the prefix, or hide the list. Files that are not Swift return null so that other
 * filters decide. The checks run in a fixed order: `!` and `?` come first, then characters tied to
 * the current item's kind, then operator characters, and last the rules that apply only while the
 * prefix is still empty.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.CharFilter
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.completion.SwiftClosureCompleter.SwiftClosureLookupElement
import com.jetbrains.swift.completion.SwiftExtensionWithTypeCompletionContributor.ExtensionLookupElement
import com.jetbrains.swift.psi.SwiftFile

class SwiftCharFilter : CharFilter() {
    override fun acceptChar(c: Char, prefixLength: Int, lookup: Lookup): Result? {
        if (lookup.psiFile !is SwiftFile) return null

        // `!` and `?` finish completion whatever item is selected.
        if (isOptionalCompletionChar(c)) return Result.SELECT_ITEM_AND_FINISH_LOOKUP

        // Decorators are unwrapped so that wrapped items still match the element-type checks
        // below.
        val currentItem = lookup.currentItem?.unwrapDecorator()
        if (c == '(' || c == '[') {
            if (currentItem is SwiftReferenceLookupElement) return Result.SELECT_ITEM_AND_FINISH_LOOKUP
        }
        if (c == ':' || c == '{') {
            if (currentItem is ExtensionLookupElement) return Result.SELECT_ITEM_AND_FINISH_LOOKUP
        }
        if (c == '}') {
            if (currentItem is SwiftClosureLookupElement) return Result.SELECT_ITEM_AND_FINISH_LOOKUP
        }
        if (c == ':' && currentItem is SwiftDocLookupElement) {
            return Result.SELECT_ITEM_AND_FINISH_LOOKUP
        }

        if (SwiftOperatorUtils.isOperatorCharacter(lookup.project, c)) {
            // An operator character joins the prefix only if a checked item is matched by
            // SwiftOperatorPrefixMatcher. Otherwise it falls through to the later rules.
            if (shouldCompleteOperator(lookup)) return Result.ADD_TO_PREFIX
        }

        if (prefixLength == 0) {
            // With nothing typed yet, `.` is kept in the prefix when the checked items themselves
            // start with a dot.
            if (c == '.' && checkLookupItems(lookup) { it.lookupString.startsWith('.') }) {
                return Result.ADD_TO_PREFIX
            }
            if (c == '{' && checkLookupItems(lookup) { it.unwrapDecorator() is SwiftClosureLookupElement }) {
                return Result.ADD_TO_PREFIX
            }
            if (c == '#' || c == '[') {
                return Result.ADD_TO_PREFIX
            }
            if (Character.isDigit(c)) {
                // A digit typed first hides the popup.
                return Result.HIDE_LOOKUP
            }
        }

        // Null leaves the character to the platform's default handling.
        return null
    }

    private fun shouldCompleteOperator(lookup: Lookup): Boolean = checkLookupItems(lookup) { lookup.itemMatcher(it) is SwiftOperatorPrefixMatcher }

    // With a touched selection only the current item is checked, otherwise any of the items
    private fun checkLookupItems(lookup: Lookup, check: (LookupElement) -> Boolean): Boolean {
        if (lookup.isSelectionTouched) {
            val currentItem = lookup.currentItem
            // If the selection was touched but there is no current item, the check falls back to
            // all items.
            if (currentItem != null) return check(currentItem)
        }
        return lookup.items.any(check)
    }

    companion object {

        fun isOptionalCompletionChar(c: Char): Boolean = c == '!' || c == '?'
    }
}

/**
 * Only one layer of decoration is removed.
 */
private fun LookupElement.unwrapDecorator(): LookupElement {
    return when (this) {
        is LookupElementDecorator<*> -> delegate
        else -> this
    }
}
