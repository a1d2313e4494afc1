/*
 * When completion is accepted with Tab, this removes a "(set)" that follows the inserted
 * specifier, then adds a space through the platform's add-space handler. eraseTrailingSet walks
 * highlighter lexemes from the tail offset. checkSequence skips whitespace and comments and
 * matches each expected token by element type or by exact text. On a full match the iterator is
 * left on the closing parenthesis, so its end bounds the deletion.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

object SwiftDeclarationSpecifierInsertHandler : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        // Only Tab erases; any other completion character leaves the trailing text in place.
        if (context.completionChar == '\t') {
            eraseTrailingSet(context)
        }
        AddSpaceInsertHandler.INSTANCE.handleInsert(context, item)
    }

    private fun eraseTrailingSet(context: InsertionContext) {
        val document = context.document
        val charsSequence = document.charsSequence
        val offset = context.tailOffset
        if (offset >= charsSequence.length) return
        val iterator = context.editor.highlighter.createIterator(offset)
        val lexemIterator = iterator
        // Example: "private|  (set)" matches "(", "set", ")" with the whitespace skipped.
        if (!lexemIterator.checkSequence(SwiftParserTypes.L_PAREN, "set", SwiftParserTypes.R_PAREN)) return
        // The deletion starts at the tail offset, so whitespace before "(" goes too.
        document.deleteString(offset, lexemIterator.end)
        context.commitDocument()
    }

    private fun HighlighterIterator.checkSequence(vararg tokens: Any): Boolean {
        for (token in tokens) {
            skipWhitespacesAndComments()
            if (atEnd()) return false
            if (!checkToken(this, token)) return false
            advance()
        }
        // The last advance stepped past the final matched token; retreat returns to it so end is
        // its end offset.
        retreat()
        return true
    }

    private fun checkToken(iterator: HighlighterIterator, token: Any): Boolean {
        return when (token) {
            is IElementType -> iterator.tokenType == token
            is String -> {
                val start = iterator.start
                val end = iterator.end
                // The length check makes the lexeme equal the whole string rather than share a
                // prefix with it, and the region match is case-sensitive.
                if (token.length != end - start) false
                else iterator.document.charsSequence.regionMatches(start, token, 0, token.length, false)
            }
            else -> throw UnsupportedOperationException("Unsupported token: $token")
        }
    }

    private fun HighlighterIterator.skipWhitespacesAndComments() {
        while (!atEnd() && tokenType in SwiftTokenTypes.COMMENTS_WHITESPACES) {
            advance()
        }
    }
}
