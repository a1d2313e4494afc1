/*
 * Works out, for the editor's automatic quote pairing, where Swift string delimiters open and
 * close and what closing text to insert. Opening and closing are decided from the token type under
 * a highlighter iterator at the offset. IDENTIFIER tokens also count, but only when the offset
 * sits on their first or last character. getClosingQuote either returns a triple quote for the
 * ambiguous case or mirrors the opening token's text. The helpers that look backwards move the
 * shared iterator, and callers read its position afterwards.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.editorActions.MultiCharQuoteHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.openapi.util.TextRange
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

class SwiftQuoteHandler : MultiCharQuoteHandler {
  /**
   * Tokens whose own first and last characters act as the quote pair, not dedicated begin/end
   * tokens.
   */
  private val quotedTokenSet = TokenSet.create(SwiftParserTypes.IDENTIFIER)
  private val openingTokenSet = TokenSet.create(SwiftParserTypes.ISTRING_BEGIN, SwiftParserTypes.IMULTILINE_STRING_BEGIN)
  private val closingTokenSet = TokenSet.create(SwiftParserTypes.ISTRING_END, SwiftParserTypes.IMULTILINE_STRING_END)

  override fun isInsideLiteral(iterator: HighlighterIterator) = iterator.tokenType in SwiftTokenTypes.ALL_STRINGS


  override fun isOpeningQuote(iterator: HighlighterIterator, offset: Int): Boolean {
    val tokenType = iterator.tokenType
    return tokenType in openingTokenSet ||
           tokenType in quotedTokenSet && isAtTokenStart(iterator, offset)
  }

  override fun hasNonClosedLiteral(editor: Editor, iterator: HighlighterIterator, offset: Int): Boolean {
    return isOpeningQuote(iterator, offset) || isAmbiguousSingleLineStringSpecialCase(iterator)
  }

  override fun isClosingQuote(iterator: HighlighterIterator, offset: Int): Boolean {
    val tokenType = iterator.tokenType
    return tokenType in closingTokenSet ||
           tokenType in quotedTokenSet && isAtTokenEnd(iterator, offset)
  }

  private fun isAtTokenStart(iterator: HighlighterIterator, offset: Int): Boolean = offset == iterator.start

  /**
   * For a token spanning 10..15, only offset 14 counts as the end; the length check excludes empty
   * tokens.
   */
  private fun isAtTokenEnd(iterator: HighlighterIterator, offset: Int): Boolean {
    return iterator.end - iterator.start >= 1 && offset == iterator.end - 1
  }

  /**
   * Otherwise the closing text is the opening token reversed, so an opening token with text #"
   * yields "#.
   */
  override fun getClosingQuote(iterator: HighlighterIterator, offset: Int): CharSequence? {
    if (isAmbiguousSingleLineStringSpecialCase(iterator)) {
      // In Swift, """ is ambiguous token - it can end the string or begin a new multiline one. In this case we should insert an additional quote.
      return "\"\"\""
    }

    // findOpeningQuote may have stepped the iterator back, so the text read next is the opening
    // token's, not the current one's.
    if (!findOpeningQuote(iterator)) return null
    return getTokenText(iterator).reversed()
  }

  /**
   * True when an ISTRING_END follows a one-character content token that is a quote, which in turn
   * follows an opening token starting with '#'. Each retreat is matched by an advance, so the
   * caller's iterator ends where it began.
   */
  private fun isAmbiguousSingleLineStringSpecialCase(iterator: HighlighterIterator): Boolean {
    if (iterator.tokenType != SwiftParserTypes.ISTRING_END) return false

    val text = iterator.document.charsSequence
    var result = false
    iterator.retreat()

    if (iterator.tokenType == SwiftParserTypes.ISTRING_CONTENT && getTokenLength(iterator) == 1 && text[iterator.start] == '"') {
      iterator.retreat()
      result = iterator.tokenType in openingTokenSet && text[iterator.start] == '#'
      iterator.advance()
    }

    iterator.advance()
    return result
  }

  private fun findOpeningQuote(iterator: HighlighterIterator): Boolean {
    // If the current token is not an opening one, only the single preceding token is tried, and
    // the iterator is left there.
    if (iterator.tokenType in openingTokenSet) return true

    iterator.retreat()

    return !iterator.atEnd() && iterator.tokenType in openingTokenSet
  }

  private fun getTokenLength(iterator: HighlighterIterator) = iterator.end - iterator.start

  private fun getTokenText(iterator: HighlighterIterator): String = iterator.document.getText(TextRange(iterator.start, iterator.end))
}
