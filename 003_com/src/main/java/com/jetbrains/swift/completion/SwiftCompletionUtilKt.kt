/*
 * Small completion helpers: a character test that accepts letters and any character whose code
 * exceeds MAX_ASCII_INT, and a bulk add that tags each element with the given priority.
 */
@file:JvmName("SwiftCompletionUtilKt")

package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement

private const val MAX_ASCII_INT = 0xFF
internal fun Char.isLetterOrNonAsciiUnicode() = isLetter() || code > MAX_ASCII_INT
internal fun CompletionResultSet.addAllElements(lookupElements: Iterable<LookupElement>, priority: SwiftCompletionPriority) =
  addAllElements(lookupElements.asSequence().map { SwiftCompletionPriority.withPriority(it, priority) }.asIterable())
