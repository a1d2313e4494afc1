/*
 * After a completion is inserted, closes a still-open DocC symbol reference link with a double
 * backtick, but only when the completed element is the link's own reference element and only the
 * dummy identifier follows it.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink

internal object SwiftDoccSymbolReferenceInsertHandler : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    if (item !is SwiftDoccSymbolReferenceLookupElement) return
    val link = item.`object`.parent as? SwiftDoccSymbolReferenceLink ?: return
    if (link.isClosed) return
    if (link.doccSymbolReferenceElement !== item.`object`) return
    val unparsedSuffix = link.unparsedSuffix()
    // An empty remainder means no closing text exists yet.
    if (unparsedSuffix.removeSuffix(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED) == "") {
      context.editor.document.insertString(context.tailOffset, "``")
    }
  }
}
