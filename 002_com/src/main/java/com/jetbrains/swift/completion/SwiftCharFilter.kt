/*
 * Filters characters typed into an open lookup in Swift files. An operator character extends the
 * prefix when operator matching applies, and a digit typed with an empty prefix hides the lookup.
 * Returning null leaves the decision to other filters.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.CharFilter
import com.intellij.codeInsight.lookup.Lookup
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftFile

class SwiftCharFilter : CharFilter() {
  override fun acceptChar(c: Char, prefixLength: Int, lookup: Lookup): Result? {
    val file = lookup.getPsiFile()
    if (file !is SwiftFile)
      return null

    if (SwiftOperatorUtils.isOperatorCharacter(lookup.project, c) && shouldCompleteOperator(lookup)) {
      return Result.ADD_TO_PREFIX
    }

    if (Character.isDigit(c) && prefixLength == 0) {
      return Result.HIDE_LOOKUP
    }

    return null
  }

  /**
   * Once the user has moved the selection, only the current item's matcher counts; before that,
   * any item with an operator matcher is enough.
   */
  private fun shouldCompleteOperator(lookup: Lookup) =
    if (lookup.isSelectionTouched) {
      val currentItem = lookup.currentItem
      lookup.itemMatcher(currentItem!!) is SwiftOperatorPrefixMatcher
    }
    else {
      lookup.items.any { lookup.itemMatcher(it) is SwiftOperatorPrefixMatcher }
    }

}
