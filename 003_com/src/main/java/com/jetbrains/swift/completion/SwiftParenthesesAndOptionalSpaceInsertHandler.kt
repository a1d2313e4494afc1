/*
 * Inserts parentheses after a completed call and puts the caret between them, after letting the
 * optional-space handler run. When Enter finished the completion, it reopens the member lookup
 * popup.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.completion.inserthandlers.SwiftOptionalSpaceInsertHandler

object SwiftParenthesesAndOptionalSpaceInsertHandler : ParenthesesInsertHandler<LookupElement>() {

    /**
     * The base class does not place the caret; handleInsert sets its position explicitly instead.
     */
    override fun placeCaretInsideParentheses(context: InsertionContext?,
                                             item: LookupElement?) = false

    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        // insert parentheses
        super.handleInsert(context, item)
        // default caret position
        var caretPos = context.tailOffset - 1
        SwiftOptionalSpaceInsertHandler.handleInsert(context, item)
        // Restores the saved offset after the space handler, which may have moved the caret.
        context.editor.caretModel.moveToOffset(caretPos)
        // if autocompletion finished with <Enter> (it is possible)
        // restart completion
        if (context.completionChar == '\n') {
            AutoPopupController.getInstance(context.project).autoPopupMemberLookup(context.editor, CompletionType.BASIC, null)
        }
    }


}
