/*
 * Replays a fixed list of already-lexed tokens over their original text as an IntelliJ Lexer.
 * Token starts come from summing earlier token sizes, positions record only the list index, and
 * the state is always 0.
 */
package com.jetbrains.swift.lexer

import com.intellij.lexer.Lexer
import com.intellij.lexer.LexerPosition
import com.intellij.psi.tree.IElementType

class ListBasedLexer(private val list: List<_SwiftLexer.TokenBufferItem>, private val originalText: CharSequence) : Lexer() {
  private var currentIndexInList = 0
  private var currentStart = 0
  /**
   * The offsets and initial state are ignored; the method only checks that the buffer matches and
   * rewinds to the first token.
   */
  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    if (originalText != buffer) {
      logger.error("Dangerous re-use of lexer!!")
    }
    restore(ListPosition(0))
  }

  override fun getState(): Int {
    return 0
  }

  override fun getTokenType(): IElementType? {
    return list.getOrNull(currentIndexInList)?.token
  }

  override fun getTokenStart(): Int {
    return currentStart
  }

  override fun getTokenEnd(): Int {
    return currentStart + (list.getOrNull(currentIndexInList)?.size ?: 0)
  }

  override fun advance() {
    // Past the last token advance does nothing, so getTokenType stays null and getTokenEnd equals
    // getTokenStart.
    if (currentIndexInList !in list.indices) {
      return
    }
    currentStart += list[currentIndexInList].size
    currentIndexInList++
  }

  override fun getCurrentPosition(): LexerPosition {
    return ListPosition(currentIndexInList)
  }

  override fun restore(position: LexerPosition) {
    position as ListPosition
    currentIndexInList = position.index
    // The start is recomputed from sizes: with sizes 3 and 2, index 2 gives 5.
    currentStart = (0 until currentIndexInList).sumOf { i -> list[i].size }
  }

  override fun getBufferSequence(): CharSequence {
    return originalText
  }

  override fun getBufferEnd(): Int {
    return originalText.length
  }

  private data class ListPosition(val index: Int) : LexerPosition {
    override fun getOffset(): Int {
      return 0
    }

    override fun getState(): Int {
      return 0
    }
  }
}
