package com.jetbrains.swift.utils

import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftLexer

/**
 * The range of the bare-slash regex literal (`/.../`) whose opening slash the Swift lexer reads at an offset in [start]
 * of [text]; null when it reads none there (a division or another operator, an unterminated regex).
 */
fun findRangeOfBareSlashRegexOrNullIfItIsNotRegex(text: CharSequence, start: IntRange): IntRange? {
  val lexer = SwiftLexer()
  lexer.start(text)
  while (lexer.tokenType != null && lexer.tokenStart <= start.last) {
    if (lexer.tokenType == SwiftParserTypes.BARE_SLASH_REGEX_BEGIN && lexer.tokenStart in start) {
      val begin = lexer.tokenStart
      lexer.advance()
      while (lexer.tokenType == SwiftParserTypes.REGEX_CONTENT) lexer.advance()
      return if (lexer.tokenType == SwiftParserTypes.BARE_SLASH_REGEX_END) begin until lexer.tokenEnd else null
    }
    lexer.advance()
  }
  return null
}
