/*
 * Provides the token-based checks behind the regex typing handler. The checks test whether the
 * caret is inside a string, comment or regex, and whether an inserted character plus a closing
 * slash would form a valid bare-slash regex in expression position. To reuse the lexer's
 * operator-or-regex heuristic on editor tokens, the highlighter iterator is wrapped as a
 * BackwardsTokenIterator. Only the token types and text preceding the caret feed that heuristic.
 */
@file:JvmName("SwiftRegexTypeCharHandlerKt")

package com.jetbrains.swift.lang

import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.Editor
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.lexer.BackwardsTokenIterator
import com.jetbrains.swift.lexer.ListBasedLexer
import com.jetbrains.swift.lexer.SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer
import com.jetbrains.swift.lexer.precedingTokensIndicateAnOperator
import com.jetbrains.swift.utils.findRangeOfBareSlashRegexOrNullIfItIsNotRegex

private val tokensWhereCreatingRegexMakeNoSense: TokenSet = TokenSet.create(
  REGEX_BEGIN, BARE_SLASH_REGEX_BEGIN,
  REGEX_CONTENT, REGEX_END, BARE_SLASH_REGEX_END,
  STRING, ISTRING_BEGIN, ISTRING_CONTENT, ISTRING_END,
  EOL_COMMENT, EOL_COMMENT_BEGIN, BLOCK_COMMENT, SHEBANG_COMMENT
)

/**
 * True if the token at the offset or the token just before it is in the set. It is also true if
 * the token at the offset starts at the document start, where there is nothing before it to
 * inspect.
 */
internal fun makesNoSenseToCreateRegexAt(editor: Editor, offset: Int): Boolean {
  val iterator = editor.highlighter.createIterator(offset)

  return iterator.tokenType in tokensWhereCreatingRegexMakeNoSense ||
         iterator.start <= 0 || run {
           iterator.retreat()
           iterator.tokenType in tokensWhereCreatingRegexMakeNoSense
         }
}

/**
 * The snippet is the character before the caret, the typed character, a slash, and the character
 * at offset+1 if present. With text "a/bc", offset 2 and 'x' typed, it is "/x/c".
 */
internal fun insertedSlashWouldMakeItARegex(text: CharSequence, offset: Int, insertingChar: Char, editor: Editor): Boolean {
  val snippetWithInsertedCharAndSlashHandler = buildString {
    append(text, (offset - 1).coerceAtLeast(0), offset)
    append(insertingChar)
    append('/')
    if (offset+1 < text.length)
      append(text[offset+1])
  }
  return isValidBareSlashRegex(snippetWithInsertedCharAndSlashHandler) &&
         isInExpressionContextAt(text, offset, editor)
}

/**
 * A missing character after the caret counts as whitespace. The snippet parser never reports a
 * type reference.
 */
private fun isInExpressionContextAt(text: CharSequence, offset: Int, editor: Editor): Boolean {
  val iterator = createBackwardsTokenIteratorFromHighlightingIterator(text, editor, offset)
  val charAfterInsertedSlash = text.getOrNull(offset)
  return !precedingTokensIndicateAnOperator(iterator,
                                            isFollowedByWhiteSpace = charAfterInsertedSlash == null || charAfterInsertedSlash.isWhitespace(),
                                            object : SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser {
    override fun snippetEndsWithTypeReference(snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket: Lexer): Boolean {
      return false
    }
  })
}

/**
 * hasNext holds while the current token does not start at 0. The states carry token boundaries
 * with 0 as their first field. movedTo ignores its state and starts a fresh adapter at the
 * original offset.
 */
private fun createBackwardsTokenIteratorFromHighlightingIterator(text: CharSequence, editor: Editor, offset: Int): BackwardsTokenIterator {
  val iterator = editor.highlighter.createIterator(offset)
  return object: BackwardsTokenIterator {
    override fun hasNext(): Boolean {
      return iterator.start > 0
    }

    override fun moveToNextToken(): IElementType {
      iterator.retreat()
      return iterator.tokenType
    }

    override val currentText: String get() {
      return text.substring(iterator.start ..< iterator.end)
    }

    override fun previousState(): BackwardsTokenIterator.State {
      return BackwardsTokenIterator.State(0, iterator.end)
    }

    override fun currentState(): BackwardsTokenIterator.State {
      return BackwardsTokenIterator.State(0, iterator.start)
    }

    override fun createLexerFromRemainingTokens(): ListBasedLexer {
      // An empty lexer stands in for the remaining tokens.
      return ListBasedLexer(emptyList(), "")
    }

    override fun withTokensFrom(lexer: Lexer): BackwardsTokenIterator {
      return this
    }

    override fun movedTo(state: BackwardsTokenIterator.State): BackwardsTokenIterator {
      return createBackwardsTokenIteratorFromHighlightingIterator(text, editor, offset)
    }
  }
}

/**
 * Validity only requires that some regex range is found starting from the 0..0 range.
 */
private fun isValidBareSlashRegex(text: String): Boolean =
  findRangeOfBareSlashRegexOrNullIfItIsNotRegex(text, 0..0) != null

/**
 * Counts consecutive '#' characters immediately before the offset. For "x##" and offset 3, the
 * first non-hash is found at step 3, giving 2.
 */
internal fun numberOfHashtagsBefore(text: CharSequence, offset: Int): Int =
  (1..offset).first { text[offset - it] != '#' } - 1

/**
 * These characters typically follow a finished expression, so a slash before them reads as an
 * operator.
 */
internal fun isCharacterImmediatelyAfterExpression(c: Char): Boolean {
  return c.isWhitespace() || c == '\n' || c == '\r' || c == ')'
}
