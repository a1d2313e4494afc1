/*
 * Selects a string literal's contents without its quotes, counting three quote characters or one
 * at each end.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftString

class SwiftStringLiteralSelectioner : ExtendWordSelectionHandler {
  override fun canSelect(e: PsiElement): Boolean = e is SwiftString
  
  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange>? {
    val textRange = e.textRange
    val quotingPrefix = textRange.run {
      editorText.subSequence(startOffset, endOffset)
    }
      .run {
      // The triple quote is tested first because it also starts with a single quote.
      when {
        startsWith("\"\"\"") -> 3
        startsWith("\"") -> 1
        else -> return null
      }
    }
  
    val textRangeWithoutQuotes = textRange.run {
      val quotingPostfix = editorText.subSequence(startOffset, endOffset)
        .run {
          when {
            endsWith("\"\"\"") -> 3
            endsWith("\"") -> 1
            else -> return null
          }
        }
      // For "abc" at offsets 10 to 15, the prefix and postfix are each 1, giving the range 11 to
      // 14.
      val startOffsetWithoutQuotes = startOffset + quotingPrefix
      val endOffsetWithoutQuotes = endOffset - quotingPostfix
      // A lone quote at offsets 10 to 11 counts as both prefix and postfix, which gives start 11
      // and end 10, so null is returned.
      if (startOffsetWithoutQuotes > endOffsetWithoutQuotes) return null
      TextRange(startOffsetWithoutQuotes, endOffsetWithoutQuotes)
    }
  
    // Triple-quoted literals are also widened to whole lines through the trimming helper.
    // Single-quoted ones return only the bare inner range.
    return if (e.text.startsWith("\"\"\"") ) expandToWholeLine(editorText, textRangeWithoutQuotes)
    else listOf(textRangeWithoutQuotes)
  }
}
