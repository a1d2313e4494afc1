/*
 * Holds the token sets that SwiftNewChildIndentProcessor tests a previous sibling's element type
 * against. Also holds a helper that treats any style value above 1 as a wrapping line break.
 */
@file:JvmName("SwiftNewChildIndentProcessorKt")

package com.jetbrains.swift.formatting

import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

private fun isWrapLineBreak(style: Int) = style > 1

/**
 * After these tokens, the next line goes one normal level in when the token's own indent is none.
 */
internal val NORMAL_INDENT_IF_NONE_INDENT: TokenSet =
        TokenSet.create(SwiftParserTypes.L_CURLY, SwiftParserTypes.L_BRACKET, SwiftParserTypes.L_PAREN,
                        SwiftParserTypes.CASE_LABEL, SwiftParserTypes.COND_ELSE,
                        SwiftParserTypes.DIRECTIVE_FLAG, SwiftParserTypes.DEFAULT_LABEL)

/**
 * Dots, colons, commas, condition heads, catch and ternary parts: the next line gets a
 * continuation indent.
 */
internal val CONTINUATION_INDENT: TokenSet = TokenSet.orSet(
        TokenSet.create(SwiftParserTypes.DOT, SwiftParserTypes.COLON, SwiftParserTypes.COMMA,
                        SwiftParserTypes.IF, SwiftParserTypes.LET, SwiftParserTypes.GUARD,
                        SwiftParserTypes.CONDITION_CLAUSE, SwiftParserTypes.CATCH),
        SwiftTokenTypes.TERNARY_OPERATOR_PARTS)
