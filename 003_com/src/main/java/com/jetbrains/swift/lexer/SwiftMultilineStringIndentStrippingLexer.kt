package com.jetbrains.swift.lexer

import com.intellij.codeInsight.template.impl.MacroTokenType
import com.intellij.lexer.DelegateLexer
import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import com.intellij.util.containers.Stack
import com.intellij.util.text.CharArrayUtil
import com.jetbrains.swift.SwiftParserTypes
import kotlin.math.min

/**
 * Marks the common indentation of multiline strings as whitespace
 */
class SwiftMultilineStringIndentStrippingLexer(original: Lexer) : DelegateLexer(LookAheadDelegateLexer(original)) {
  /**
   * The constructor always wraps the original lexer in a LookAheadDelegateLexer, so this cast
   * holds.
   */
  private val lookAheadDelegate: LookAheadDelegateLexer
    get() = delegate as LookAheadDelegateLexer

  /**
   * The offset past the last line break before the token. With a newline at 9 and the token at 13
   * this gives 3; with no line break it is tokenStart itself.
   */
  private val column: Int
    get() = tokenStart - CharArrayUtil.shiftBackwardUntil(bufferSequence, tokenStart - 1, "\n\r") - 1

  // The type of the current token is cached, so the indent stack is updated only once per token.
  private var cachedTokenType: IElementType? = null

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    super.start(buffer, startOffset, endOffset, initialState)
    // A restart changes the current token, so a type cached for the old one must not be returned.
    this.cachedTokenType = null
    indentColumn.clear()
  }

  /**
   * One entry per open multiline string, innermost on top. Each entry is the column before which
   * indent characters count as whitespace.
   */
  private val indentColumn = Stack<Int>()

  override fun advance() {
    super.advance()
    this.cachedTokenType = null
  }

  override fun getTokenType(): IElementType? {
    // Returning early keeps BEGIN from pushing, and END from popping, a second time when the type
    // is asked for again.
    if (cachedTokenType != null) return cachedTokenType

    var tokenType = super.getTokenType()
    when (tokenType) {
      SwiftParserTypes.IMULTILINE_STRING_BEGIN -> indentColumn.push(findIndentColumn())
      SwiftParserTypes.IMULTILINE_STRING_END -> indentColumn.pop()
      SwiftParserTypes.IMULTILINE_STRING_INDENT -> {
        // Each indent character is its own token, so only its column and what follows it decide
        // its type.
        assert(tokenEnd - tokenStart == 1)
        tokenType = when {
          isWhiteSpaceColumn() -> MacroTokenType.WHITE_SPACE
          else -> SwiftParserTypes.ISTRING_CONTENT
        }
      }
    }

    cachedTokenType = tokenType

    return tokenType
  }

  /**
   * We know where our indent should end. If it doesn't have enough symbols, it's whitespace.
   * If the next token after this indent is the end of the multiline string, it is also whitespace.
   * We use look ahead to find that token.
   */
  private fun isWhiteSpaceColumn(): Boolean {
    return (column < indentColumn.peek()) || (peekTokenAfterIndent() == SwiftParserTypes.IMULTILINE_STRING_END)
  }

  /**
   * Steps over the indent tokens that follow and returns the first other type, or null once
   * look-ahead reaches the end.
   */
  private fun peekTokenAfterIndent(): IElementType? {
    val lookAheadDelegate = lookAheadDelegate

    var i = 1
    while (true) {
      // Fill the look-ahead cache on demand
      if (i >= lookAheadDelegate.cacheSize) {
        lookAheadDelegate.lookAhead(lookAheadDelegate.delegate)
        continue
      }

      val tokenType = lookAheadDelegate.getCachedType(i) ?: return null

      lookAheadDelegate.getCachedOffset(i - 1)
      lookAheadDelegate.getCachedOffset(i)

      if (tokenType != SwiftParserTypes.IMULTILINE_STRING_INDENT) return tokenType
      i++
    }
  }

  /**
   * Smallest column at which a token of this string starts, leaving out whitespace and indent and
   * counting the closing delimiter. Tokens of nested strings are skipped. If look-ahead ends
   * first, the current token's column is used.
   */
  private fun findIndentColumn(): Int {
    var scopes = 1
    var currentIndent = Int.MAX_VALUE
    var minIndent = currentIndent

    val lookAheadDelegate = lookAheadDelegate

    var i = 1
    while (true) {
      // Fill the look-ahead cache on demand
      if (i >= lookAheadDelegate.cacheSize) {
        lookAheadDelegate.lookAhead(lookAheadDelegate.delegate)
        continue
      }

      val tokenType = lookAheadDelegate.getCachedType(i) ?: break

      // Token i spans from cached offset i - 1 to cached offset i.
      val start = lookAheadDelegate.getCachedOffset(i - 1)
      val end = lookAheadDelegate.getCachedOffset(i)

      var nextIndent = currentIndent + end - start

      when (tokenType) {
        MacroTokenType.WHITE_SPACE -> {
          val index = bufferSequence.subSequence(start, end).lastIndexOf('\n')
          if (index != -1) {
            // After a line break the column restarts at the text past the last newline: "\n    "
            // spanning 10..15 gives 5 - 0 - 1 = 4.
            nextIndent = end - start - index - 1
          }
        }
        SwiftParserTypes.IMULTILINE_STRING_INDENT -> currentIndent++
        SwiftParserTypes.IMULTILINE_STRING_BEGIN -> scopes++
        SwiftParserTypes.IMULTILINE_STRING_END -> {
          // Only the closing delimiter of this string stops the scan, and its column is a
          // candidate too.
          if (scopes == 1) {
            minIndent = min(minIndent, currentIndent)
            break
          }

          scopes--
        }
        else -> {
          if (scopes == 1) {
            minIndent = min(minIndent, currentIndent)
          }
        }
      }

      currentIndent = nextIndent
      i++
    }

    // No candidate was seen, so the string's own opening column is used.
    return if (minIndent == Int.MAX_VALUE) column else minIndent
  }
}
