/*
 * Supplies the text added after the chosen binding: " {" or, in a guard, " else {", then the caret
 * marker and "}", so the caret lands between the braces.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.jetbrains.swift.completion.inserthandlers.SwiftWithBracesInsertHandler

internal class SwiftOptionalBindingVariableInsertHandler(private val inGuard: Boolean) : SwiftWithBracesInsertHandler() {
  override fun stringToInsert(context: InsertionContext): String {
    val closeBraceString = caret + "}"
    return if (inGuard) " else {$closeBraceString" else " {$closeBraceString"
  }
}
