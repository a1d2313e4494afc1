/*
 * After completion, hands the project, editor, file and tail offset to completionFinished on one
 * shared SwiftFormatTypedHandler.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.formatting.SwiftFormatTypedHandler

/**
 * Indents the editor after using [LookupElement].
 */
object SwiftIndentingInsertHandler : InsertHandler<LookupElement> {
  override fun handleInsert(
    context: InsertionContext,
    item: LookupElement
  ) {
    typedHandler.completionFinished(context.project, context.editor, context.file, context.tailOffset)
  }

  /**
   * A single instance serves every insertion, since the handler is an object.
   */
  private val typedHandler = SwiftFormatTypedHandler()
}
