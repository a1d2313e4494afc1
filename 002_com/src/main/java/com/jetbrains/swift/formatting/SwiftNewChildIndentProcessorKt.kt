/*
 * Token sets that SwiftNewChildIndentProcessor reads to choose a new child's indent from the
 * element before it.
 */
@file:JvmName("SwiftNewChildIndentProcessorKt")

package com.jetbrains.swift.formatting

import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * Openers and labels after which a new child gets a normal indent, but only when the opener's own
 * indent is none.
 */
internal val NORMAL_INDENT_IF_NONE_INDENT = TokenSet.create(
  SwiftParserTypes.L_CURLY,
  SwiftParserTypes.L_BRAKET,
  SwiftParserTypes.L_PAREN,
  SwiftParserTypes.CASE_LABEL,
  SwiftParserTypes.COND_ELSE,
  SwiftParserTypes.DIRECTIVE_FLAG,
  SwiftParserTypes.DEFAULT_LABEL
)

/**
 * Elements after which the next child gets a continuation indent; the union adds the ternary
 * operator parts.
 */
internal val CONTINUATION_INDENT = TokenSet.orSet(
  TokenSet.create(SwiftParserTypes.DOT, SwiftParserTypes.COLON, SwiftParserTypes.COMMA, SwiftParserTypes.IF, SwiftParserTypes.LET,
                  SwiftParserTypes.GUARD, SwiftParserTypes.CONDITION_CLAUSE, SwiftParserTypes.CATCH),
  SwiftTokenTypes.TERNARY_OPERATOR_PARTS
)

/**
 * Returns true for style values above 1, and false for 1 or less.
 */
private fun isWrapLineBreak(style: Int): Boolean = style > 1
