/*
 * Completes a documentation tag by adding any prefix it needs before the item and ": " after it,
 * leaving the caret after the colon and space.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.codeinsight.documentation.SwiftBuiltinDocumentationTags
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.utils.isAnyCharacterOfOnLineBeforeOffset
import com.jetbrains.swift.utils.isLookingBackAtAnyOf

/**
 * Adds space and ':' in documentation tags.
 */
object SwiftDocTagCompletionInsertHandler : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext,
                            item: LookupElement) {
    val document = context.editor.document
    val charSequence = context.editor.document.charsSequence
    val offset = context.startOffset
    val swiftSettings = CodeStyle.getCustomSettings(context.file, SwiftCodeStyleSettings::class.java)
    val listItemDelimiter = swiftSettings.DOC_COMMENT_LIST_ITEM_DELIMITER.symbol
    // If a tag delimiter sits right before the start offset, only a space is added. If no
    // delimiter appears earlier on the line, the configured list item delimiter and a space are
    // added. Otherwise nothing goes before the tag.
    when {
      charSequence.isLookingBackAtAnyOf(offset,
        SwiftBuiltinDocumentationTags.documentationTagsDelimiters) -> document.insertString(offset, " ")
      !charSequence.isAnyCharacterOfOnLineBeforeOffset(offset,
        SwiftBuiltinDocumentationTags.documentationTagsDelimiters) ->
        document.insertString(offset, "$listItemDelimiter ")
    }
    // The text is inserted at the tail offset, which is past the tag even if a prefix went in
    // before it.
    document.insertString(context.tailOffset, ": ")
    context.editor.caretModel.moveToOffset(context.tailOffset)
    // The colon is already inserted, so a typed ':' is not added again.
    if (context.completionChar == ':') {
      context.setAddCompletionChar(false)
    }
  }
}
