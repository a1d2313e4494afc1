/*
 * Handles Enter pressed inside a Swift string literal on the current line: it finds the literal's
 * opening token and content bounds with the editor's lexer iterator, changes a single-line literal
 * into a multiline one, and indents the quotes. Offsets are worked out first, then the document is
 * edited. Every insertion is followed by shifting the stored offsets and the caret `Ref`, so later
 * steps see the edited text. Inside an interpolation the default Enter still runs; otherwise the
 * handler inserts its own indent and stops.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.editorActions.EnterHandler
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.SwiftParserTypes

/** On `Enter` inside a string literal, turns a single-line string into a multiline one and indents its quotes. */
class SwiftEnterInStringHandler : EnterHandlerDelegateAdapter() {
  /**
   * Opening tokens of both literal kinds; the backward search stops at either.
   */
  private val beginTokens = TokenSet.create(SwiftParserTypes.ISTRING_BEGIN, SwiftParserTypes.IMULTILINE_STRING_BEGIN)
  /**
   * Closing tokens of both literal kinds; meeting one first means the caret is not inside an open
   * literal on this line.
   */
  private val endTokens = TokenSet.create(SwiftParserTypes.ISTRING_END, SwiftParserTypes.IMULTILINE_STRING_END)
  /**
   * Two quotes added at each end turn `"` into `"""`.
   */
  private val extraQuotes = "\"\""

  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): EnterHandlerDelegate.Result {
    // Only Swift contexts are handled; any other language or an empty document passes through
    // unchanged.
    if (EnterHandler.getLanguage(dataContext) !is SwiftLanguage) return EnterHandlerDelegate.Result.Continue
    val document = editor.document
    if (document.charsSequence.isEmpty()) {
      return EnterHandlerDelegate.Result.Continue
    }
    val currentLine = editor.offsetToLogicalPosition(caretOffset.get()).line
    val currentLineStart = document.getLineStartOffset(currentLine)
    val currentLineEnd = document.getLineEndOffset(currentLine)
    val iterator = editor.createRetreatedIterator(caretOffset.get()) ?: return EnterHandlerDelegate.Result.Continue
    // Null means no literal start was found on this line, so Enter is left to the default
    // handling.
    val isInsideExpression = moveToContentStart(iterator, currentLineStart) ?: return EnterHandlerDelegate.Result.Continue
    // After the search the iterator sits on the begin token, so its start is the literal's first
    // quote and its end is where the content starts.
    val stringLiteralStart = iterator.start
    val contentStart = iterator.end
    val isSingleLineString = iterator.tokenType == SwiftParserTypes.ISTRING_BEGIN
    val contentEnd = iterator.moveToContentEnd(currentLineEnd, endTokens)
    val indentString = createIndentString(file, editor, stringLiteralStart)
    var newContentStart: Int = contentStart
    var newContentEnd = contentEnd
    if (isSingleLineString) {
      // For `"ab|c"` at offset 0 with content 1..4 and caret 3, this gives `"""abc"""` with
      // content 3..6 and caret 5.
      convertStringToMultiline(editor, caretOffset, newContentStart, newContentEnd)
      newContentStart += extraQuotes.length
      if (newContentEnd != null) newContentEnd += extraQuotes.length
    }
    editor.indentQuotes(caretOffset, newContentStart, newContentEnd, indentString)
    // Inside an interpolation the default Enter runs with only the quotes indented.
    if (isInsideExpression) return EnterHandlerDelegate.Result.Continue
    // The indent is inserted at the caret and the caret is placed after it; the method then
    // returns Stop rather than Continue.
    document.insertString(caretOffset.get(), indentString)
    editor.caretModel.moveToOffset(caretOffset.get() + indentString.length)
    return EnterHandlerDelegate.Result.Stop
  }

  private fun convertStringToMultiline(editor: Editor, caretOffset: Ref<Int>, contentStart: Int, contentEnd: Int?) {
    val document = editor.document
    // The end is edited first because it lies after the start, so `contentStart` is still valid
    // for the second insertion.
    if (contentEnd != null) {
      document.insertString(contentEnd, extraQuotes)
    }
    document.insertString(contentStart, extraQuotes)
    // The caret follows the start quotes and shifts by two; the caller shifts the content bounds
    // itself.
    caretOffset.set(caretOffset.get() + extraQuotes.length)
  }

  /**
   * Moves the iterator backwards to the begin token of the string on the current line.
   * @return null when an end token is met first or the current line is left,
   *         true when more opening than closing parentheses were passed (caret inside an interpolation)
   */
  private fun moveToContentStart(iterator: HighlighterIterator, currentLineStart: Int): Boolean? {
    // Counts parentheses passed going back: each `)` adds one and each `(` subtracts one. For `"x
    // \(f(1)|` it goes +1, -1, -1, giving -1, so the caret is inside an interpolation.
    var expressionCounter = 0
    while (!iterator.atEnd() && !beginTokens.contains(iterator.tokenType)) {
      val tokenType = iterator.tokenType
      if (endTokens.contains(tokenType)) {
        return null
      } else if (tokenType == SwiftParserTypes.R_PAREN) {
        ++expressionCounter
      } else if (tokenType == SwiftParserTypes.L_PAREN) {
        --expressionCounter
      }
      iterator.retreat()
      // Leaving the current line ends the search without a match.
      if (iterator.atEnd() || iterator.start < currentLineStart) {
        return null
      }
    }
    return expressionCounter < 0
  }

}
