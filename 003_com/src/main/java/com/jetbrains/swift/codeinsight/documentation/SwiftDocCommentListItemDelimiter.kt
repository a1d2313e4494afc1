package com.jetbrains.swift.codeinsight.documentation

/**
 * Symbols that can start a list item in a documentation comment.
 */
enum class SwiftDocCommentListItemDelimiter(val symbol: String) {
  /**
   * Each symbol is one character, matching documentationTagsDelimiters.
   */
  ASTERISK("*"),
  PLUS("+"),
  HYPHEN("-")
}
