/*
 * Wraps the Swift lexer and sorts its string escape tokens into the platform's valid and invalid
 * escape types; every other token type passes through unchanged.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.lexer.DelegateLexer
import com.intellij.lexer.Lexer
import com.intellij.psi.StringEscapesTokenTypes
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftLexer
import com.jetbrains.swift.psi.SwiftStringUnicodeUtils
import com.jetbrains.swift.lang.validateUnicodeEscapeSequence

class SwiftHighlightingLexer : DelegateLexer(SwiftLexer() as Lexer) {
    private val validEscapeSequences = setOf('0', 'n', 'r', 't', '\'', '"', '\\')

    override fun getTokenType(): IElementType? {
        val tokenType = super.getTokenType()

        if (tokenType === SwiftParserTypes.ISTRING_ESCAPE_SEQUENCE) {
            return when {
                // Only the last character is checked: a token ending in 0, n, r, t, a quote or a
                // backslash, such as \n, counts as valid.
                validEscapeSequences.contains(tokenText.last()) -> {
                    StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                }
                tokenText.last() == '}' -> {
                    if (validateUnicodeEscapeSequence(tokenText)) {
                        StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                    } else {
                        StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN
                    }
                }
                else -> StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN
            }
        }

        return tokenType
    }

}
