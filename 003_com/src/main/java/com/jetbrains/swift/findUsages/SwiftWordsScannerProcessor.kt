/*
 * Walks Swift text with a stack of lexers and reports word occurrences to a processor. Comment and
 * string-content tokens have their words stripped and also get a nested lexer over their inner
 * range, so code-like tokens inside them are reported too. Identifier-like tokens go through
 * processOccurrence. The kind becomes COMMENTS or LITERALS on the first nesting and stays so for
 * deeper levels until only the whole-file lexer remains.
 */
package com.jetbrains.swift.findUsages

import com.intellij.lang.cacheBuilder.DefaultWordsScanner
import com.intellij.lang.cacheBuilder.WordOccurrence
import com.intellij.psi.tree.IElementType
import com.intellij.util.Processor
import com.intellij.util.containers.Stack
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftLexer

internal open class SwiftWordsScannerProcessor(protected val processor: Processor<in WordOccurrence>) {
  /**
   * The bottom lexer covers the whole file, and the top one is the one being read.
   */
  private val lexerStack = Stack<SwiftLexer>()
  /**
   * One object re-initialized for each report, so it changes after the processor returns.
   */
  private val occurrence = WordOccurrence("", 0, 0, null)

  open fun process(fileText: CharSequence) {
    pushLexer(fileText, null, 0, fileText.length)
    var currentKind = WordOccurrence.Kind.CODE
    while (!lexerStack.isEmpty()) {
      val lexer = lexerStack.peek()
      val type = lexer.tokenType
      val isComment = comments.contains(type)
      val isString = strings.contains(type)
      // A null token means the top lexer is exhausted.
      if (type == null) {
        popLexer()
        if (lexerStack.size == 1) {
          currentKind = WordOccurrence.Kind.CODE
        }
        continue
      }
      if (isComment || isString) {
        // The outer lexer still advances past this token below, and the next iterations read the
        // nested lexer first.
        pushLexer(fileText, type, lexer.tokenStart, lexer.tokenEnd)
        if (currentKind == WordOccurrence.Kind.CODE) {
          currentKind = if (isComment) WordOccurrence.Kind.COMMENTS else WordOccurrence.Kind.LITERALS
        }
        // Reports every plain word of the token range with the current kind, reusing the shared
        // occurrence.
        DefaultWordsScanner.stripWords(processor, fileText, lexer.tokenStart, lexer.tokenEnd, currentKind, occurrence, false)
      }
      else if (identifiers.contains(type)) {
        val tokenStart = lexer.tokenStart
        val tokenEnd = lexer.tokenEnd
        processOccurrence(fileText, type, tokenStart, tokenEnd, currentKind)
      }

      lexer.advance()
    }
  }

  protected open fun pushLexer(tokenText: CharSequence, type: IElementType?, from: Int, to: Int) {
    // An empty range gets no lexer, so nothing is pushed.
    if (from == to) return
    val lexer = SwiftLexer()
    // Skips the two-character comment opener, and for block comments also the closer: a block
    // comment at 10..20 is re-lexed over 12..18.
    val adjustedFrom = from + (if (type == SwiftParserTypes.EOL_COMMENT || type == SwiftParserTypes.BLOCK_COMMENT) 2 else 0)
    val adjustedTo = to - (if(type == SwiftParserTypes.BLOCK_COMMENT) 2 else 0)
    lexer.start(tokenText, adjustedFrom, adjustedTo)
    // An unchanged range that starts with the same token type would nest without end, so it is
    // logged and not pushed.
    if (adjustedFrom == from && lexer.tokenType == type) {
      OCLog.LOG.error("Infinite recursion for type " + type)
      return
    }
    lexerStack.push(lexer)
  }

  protected open fun popLexer() {
    lexerStack.pop()
  }

  protected open fun processOccurrence(parentText: CharSequence, type: IElementType, start: Int, end: Int, kind: WordOccurrence.Kind): Boolean {
    // Backticks around an escaped identifier are trimmed: `class` at 3..10 is reported as 4..9.
    // The end > start check prevents reading before start.
    val alignedStart = if (type == SwiftParserTypes.IDENTIFIER && parentText[start] == '`') start + 1 else start
    val alignedEnd = if (type == SwiftParserTypes.IDENTIFIER && end > start && parentText[end - 1] == '`') end - 1 else end
    occurrence.init(parentText, alignedStart, alignedEnd, kind)
    return processor.process(occurrence)
  }

}
