/*
 * Parses a regex literal with no closing delimiter. It consumes the REGEX_BEGIN token and every
 * REGEX_CONTENT token after it, then reports one unterminated-regex error.
 */
package com.jetbrains.swift.parser

import com.intellij.lang.PsiBuilder
import com.intellij.lang.parser.GeneratedParserUtilBase
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.SwiftParserTypes

fun parseUnclosedRegex(builder: PsiBuilder): Boolean {
  if(builder.tokenType != SwiftParserTypes.REGEX_BEGIN) return false
  // Length of the begin token, up to the next raw token. One less than that is repeated as # in
  // the message, so a 3-character begin gives ##.
  val beginTextSize = builder.rawTokenTypeStart(1) - builder.currentOffset
  builder.advanceLexer()
  // skip all regex content up to the end of the unterminated literal
  do {
  } while (builder.consume(SwiftParserTypes.REGEX_CONTENT))
  builder.error(SwiftLanguageBundle.message("unterminated.regex", "#".repeat(beginTextSize - 1)))
  return true
}

private fun PsiBuilder.consume(token: IElementType) = GeneratedParserUtilBase.consumeToken(this, token)
