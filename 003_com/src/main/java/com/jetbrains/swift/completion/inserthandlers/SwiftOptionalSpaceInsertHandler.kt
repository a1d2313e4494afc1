package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

/**
 * Adds a space after lookup element, except for the following scenarios:
 * - the lookup element is at the end of the document
 * - the document next character is a white-space
 */
object SwiftOptionalSpaceInsertHandler : AddSpaceInsertHandler(false) {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val tailOffset = context.tailOffset
    val document = context.editor.document
    // At the end of the document super is never called, so no space is added.
    if (tailOffset < document.textLength) {
      val charAfter = document.charsSequence[tailOffset]
      // The space is skipped when whitespace already follows, so spaces are not doubled.
      if (!charAfter.isWhitespace()) {
        super.handleInsert(context, item)
      }
    }
  }
}
