/*
 * Inserts "(>=)" at the caret and moves the caret three characters on, between ">=" and ")", so
 * the version can be typed there.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

class SwiftDirectiveVersionInsertHandler : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val document = context.document
    val offset = context.editor.caretModel.offset
    document.insertString(offset, "(>=)")
    context.editor.caretModel.moveToOffset(offset + 3)
  }
}
