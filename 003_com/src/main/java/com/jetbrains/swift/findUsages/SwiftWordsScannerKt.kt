/*
 * Token sets that decide how the scanner treats each Swift token, plus a helper that lengthens an
 * existing word occurrence.
 */
package com.jetbrains.swift.findUsages

import com.intellij.lang.cacheBuilder.WordOccurrence
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * Shebang comments are left out, so they are never re-lexed as comment text.
 */
internal val comments = TokenSet.andNot(SwiftTokenTypes.COMMENTS, TokenSet.create(SwiftParserTypes.SHEBANG_COMMENT))
internal val strings = TokenSet.create(SwiftParserTypes.ISTRING_CONTENT)
internal val identifiers = TokenSet.orSet(SwiftTokenTypes.IDENTIFIERS, SwiftTokenTypes.KEYWORDS, SwiftTokenTypes.OPERATORS,
  TokenSet.create(SwiftParserTypes.L_BRACKET, SwiftParserTypes.DECIMAL_LITERAL))


/**
 * Re-initializes in place, keeping the text, start and kind, so one occurrence can grow.
 */
internal fun WordOccurrence.setEnd(newValue: Int) {
  init(baseText, start, newValue, kind)
}
