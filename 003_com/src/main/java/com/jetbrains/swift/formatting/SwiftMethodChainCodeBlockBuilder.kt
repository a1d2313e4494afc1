package com.jetbrains.swift.formatting

import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

private val PRIMARY_BASES = TokenSet.orSet(
  SwiftTokenTypes.PRIMARY_EXPRESSIONS,
  TokenSet.create(SwiftParserTypes.REFERENCE_EXPRESSION))

private val SECONDARY_BASES = TokenSet.orSet(
  TokenSet.create(
    SwiftParserTypes.REFERENCE_EXPRESSION,
    SwiftParserTypes.QUALIFIED_SELF_EXPRESSION
  ),
  SwiftTokenTypes.POSTFIX_IF_CONFIG_EXPRESSION)

private val BASES = TokenSet.orSet(PRIMARY_BASES, SECONDARY_BASES)
/**
 * Anything that can be a base is removed, so no type is both a base and a suffix.
 */
val SUFFIXES = TokenSet.andNot(SwiftTokenTypes.POSTFIX_EXPRESSIONS, BASES)

private val POSSIBLE_CHAIN_MEMBERS = TokenSet.orSet(BASES, SUFFIXES)
