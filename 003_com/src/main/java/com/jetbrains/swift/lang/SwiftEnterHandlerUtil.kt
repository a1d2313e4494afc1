/*
 * Helpers for Swift Enter handlers that find a literal's bounds with the editor highlighter and
 * insert a newline plus indent into the document, moving a caret offset kept in a Ref.
 */
package com.jetbrains.swift.lang

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

fun Editor.createRetreatedIterator(offset: Int): HighlighterIterator? {
  val iterator = highlighter.createIterator(offset)

  return iterator.apply {
    // A caret exactly at the token's end keeps that token; otherwise the iterator steps back one
    // token, and null means no token comes before it.
    if (offset != end) {
      retreat()

      if (atEnd()) return null
    }
  }
}

fun HighlighterIterator.moveToContentEnd(lineEnd: Int, endTokens: TokenSet): Int? {
  // Returns the start of the first end token at or after the current one, or null once tokens run
  // out or pass lineEnd.
  while (!atEnd() && tokenType !in endTokens) {
    advance()

    if (atEnd() || end > lineEnd) {
      return null
    }
  }

  return start
}

fun createIndentString(file: PsiFile, editor: Editor, start: Int) =
  if (CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings::class.java).INDENT_MULTILINE_STRINGS) {
    "\n" + " ".repeat(editor.offsetToLogicalPosition(start).column)
  } else {
    "\n"
  }

fun Editor.indentQuotes(caretOffset: Ref<Int>,
                        start: Int,
                        end: Int?,
                        indentString: String) {

  // Inserting at end first leaves start's offset valid when end lies after it; the caret moves
  // only when start differs from end.
  end?.let { document.insertString(it, indentString) }

  caretOffset.get().let {
    if (start != it) {
      document.insertString(start, indentString)
      if (start != end) caretOffset += indentString.length
    }
  }
}

operator fun Ref<Int>.plusAssign(i: Int) {
  set(get() + i)
}
