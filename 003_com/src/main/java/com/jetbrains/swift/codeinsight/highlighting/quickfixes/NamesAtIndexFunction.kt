/*
 * Looks up the name list at an index; out-of-range indices throw.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

internal class NamesAtIndexFunction (val suggestedNames: List<List<String>>) : (Int) -> List<String> {
    override operator fun invoke(index: Int): List<String> = suggestedNames[index]
}
