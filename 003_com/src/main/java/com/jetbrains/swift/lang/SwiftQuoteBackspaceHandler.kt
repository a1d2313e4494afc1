/*
 * Removes the auto-inserted closing quote when backspace deletes the opening quote of an empty
 * Swift string. beforeCharDeleted reads highlighter tokens and stores a count in charsToDelete;
 * charDeleted then deletes that many characters after the caret, so the two must run in that order
 * on one instance.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

class SwiftQuoteBackspaceHandler: BackspaceHandlerDelegate() {
    private var charsToDelete = 0

    override fun beforeCharDeleted(c: Char, file: PsiFile, editor: Editor) {
        // Reset so a count from an earlier deletion never carries over.
        charsToDelete = 0
        if (!CodeInsightSettings.getInstance().AUTOINSERT_PAIR_QUOTE || c != '"') return

        val offset = editor.caretModel.offset
        val iterator = editor.highlighter.createIterator(offset-1)
        val tokenType = iterator.tokenType

        if (tokenType in SwiftTokenTypes.ISTRING_BEGIN_TOKENS) {
            iterator.advance()
            // Only an end token directly after the begin token, as in "", counts.
            if (!iterator.atEnd() && iterator.tokenType in SwiftTokenTypes.ISTRING_END_TOKENS) {
                if (iterator.tokenType == SwiftParserTypes.IMULTILINE_STRING_END)
                    charsToDelete = 3
                else
                    charsToDelete = iterator.end-iterator.start
            }
        } else if (tokenType == SwiftParserTypes.ISTRING_END) {
            // Removes the rest of the end token, e.g. a two-character end gives 1.
            charsToDelete = iterator.end-iterator.start-1
        }
    }

    override fun charDeleted(c: Char, file: PsiFile, editor: Editor): Boolean {
        if (charsToDelete == 0) return false

        val offset = editor.caretModel.offset
        // The quote is already gone, so the range at the caret covers the paired characters.
        editor.document.deleteString(offset, offset + charsToDelete)
        return true
    }
}
