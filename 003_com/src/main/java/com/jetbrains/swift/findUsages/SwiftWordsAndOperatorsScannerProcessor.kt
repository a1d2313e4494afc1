/*
 * Merges runs of adjacent operator tokens into one word occurrence before they reach the
 * processor, and leaves other words to the base scanner. An operator is held in pendingOperator
 * and grows while the next operator starts exactly where it ends, in the same text and kind, so
 * "+" at 5..6 followed by "=" at 6..7 is reported once as 5..7. Every other occurrence, every
 * lexer push or pop and the end of the scan flush the held operator first, so reports keep text
 * order. pendingOperator is its own object, separate from the occurrence the base class
 * re-initializes for each word.
 */
package com.jetbrains.swift.findUsages

import com.intellij.lang.cacheBuilder.WordOccurrence
import com.intellij.psi.tree.IElementType
import com.intellij.util.Processor
import com.jetbrains.swift.lexer.SwiftTokenTypes

internal class SwiftWordsAndOperatorsScannerProcessor(processor: Processor<in WordOccurrence>) :
  SwiftWordsScannerProcessor(processor) {
  private var pendingOperator: WordOccurrence? = null

  override fun process(fileText: CharSequence) {
    super.process(fileText)
    // The scan is over here, so a file ending in an operator has it reported only by this flush.
    processOperatorIfPending()
  }

  override fun pushLexer(tokenText: CharSequence, type: IElementType?, from: Int, to: Int) {
    // The base loop calls pushLexer just before stripWords reports a comment's or string's words
    // directly, so flushing here keeps a preceding operator ahead of those words.
    processOperatorIfPending()
    super.pushLexer(tokenText, type, from, to)
  }

  override fun popLexer() {
    processOperatorIfPending()
    super.popLexer()
  }

  override fun processOccurrence(parentText: CharSequence, type: IElementType, start: Int, end: Int, kind: WordOccurrence.Kind): Boolean {
    if (SwiftTokenTypes.OPERATORS.contains(type)) {
      addPendingOperator(parentText, start, end, kind)
      return true
    }
    // A pending operator is flushed before this word, and if the processor rejects it, this word
    // is not passed on.
    if (!processOperatorIfPending()) {
      return false
    }
    return super.processOccurrence(parentText, type, start, end, kind)
  }

  private fun processOperatorIfPending() : Boolean {
    pendingOperator?.let {
      pendingOperator = null
      return processor.process(it)
    }
    return true
  }

  private fun addPendingOperator(parentText: CharSequence, start: Int, end: Int, kind: WordOccurrence.Kind) {
    // Any mismatch starts a new pending operator and replaces one not yet flushed.
    if (parentText != pendingOperator?.baseText || start != pendingOperator?.end || kind != pendingOperator?.kind) {
      pendingOperator = WordOccurrence(parentText, start, end, kind)
    } else {
      pendingOperator?.setEnd(end)
    }
  }

}
