/*
 * Exposes a list of name lists as a lookup by index; an index out of range throws.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

internal class SuggestedNamesLookup(private val suggestedNames: List<List<String>>) : Function1<Int, List<String>> {
  override fun invoke(index: Int): List<String> {
    return suggestedNames[index]
  }
}
