package com.jetbrains.swift.completion.inserthandlers

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.text.CharArrayUtil

/**
 * Checks for an opening brace `{` after the inserted element, skipping spaces and tabs.
 * If it is present, moves the caret past it; otherwise inserts a pair of braces
 * with the caret between them.
 * `fun| met` -> `fun {|} met`
 */
open class SwiftWithBracesInsertHandler : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        val offset = context.tailOffset
        val document = context.document
        val charSequence = document.charsSequence
        // Only spaces and tabs are skipped. A brace on the next line leads to a new pair being
        // inserted.
        val newOffset = CharArrayUtil.shiftForward(charSequence, offset, " \t")
            if (newOffset < charSequence.length && charSequence[newOffset] == '{') {
                context.editor.caretModel.moveToOffset(newOffset + 1)
            } else {
                val insertedString = stringToInsert(context)
                // The marker is stripped before insertion, and its index gives the caret position.
                // For example, " {<caret>}" inserted at 10 becomes " {}" with the caret at 12.
                document.insertString(offset, insertedString.replace(caret, ""))
                context.editor.caretModel.moveToOffset(offset + insertedString.indexOf(caret))
            }
        // Both branches suppress the completion character.
        context.setAddCompletionChar(false)
    }

    /**
     * Override for more specific behaviour
     */
    @NlsSafe
    protected open fun stringToInsert(context: InsertionContext): String {
        // The language setting SPACE_BEFORE_METHOD_LBRACE decides whether a space goes before the
        // brace.
        val space = spaceIf(CodeStyle.getLanguageSettings(context.file).SPACE_BEFORE_METHOD_LBRACE)
        return "$space{$caret}"
    }

    protected fun spaceIf(option: Boolean): String = if (option) " " else ""
    /**
     * Overrides mark the caret position with this marker.
     */
    protected val caret = "<caret>"
}
