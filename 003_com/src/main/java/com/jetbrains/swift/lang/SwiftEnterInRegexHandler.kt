package com.jetbrains.swift.lang

import com.intellij.codeInsight.editorActions.EnterHandler
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * Handles Enter inside a regex literal whose opener is on the caret's line. It splits the literal
 * over lines and returns Stop.
 */
class SwiftEnterInRegexHandler : EnterHandlerDelegateAdapter() {
  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): EnterHandlerDelegate.Result {

    if (EnterHandler.getLanguage(dataContext) !is SwiftLanguage) return EnterHandlerDelegate.Result.Continue

    val document = editor.document
    val documentCharSequence = document.charsSequence

    if (documentCharSequence.length == 0) return EnterHandlerDelegate.Result.Continue

    val line = editor.offsetToLogicalPosition(caretOffset.get()).line
    val lineStart = document.getLineStartOffset(line)
    val lineEnd = document.getLineEndOffset(line)

    // Step back from the end offset to see what token we're leaving
    val iterator = editor.createRetreatedIterator(caretOffset.get()) ?: return EnterHandlerDelegate.Result.Continue

    // Fetch the start of the regex content
    if (!moveToContentStart(iterator, lineStart)) return EnterHandlerDelegate.Result.Continue
    val regexStart = iterator.start
    var regexContentStart = iterator.end

    // Fetch the end of the regex content
    var regexEnd = iterator.moveToContentEnd(lineEnd, SwiftTokenTypes.REGEX_END_TOKENS)

    // A one-character opener is the bare "/".
    val isBareSlash = regexContentStart - regexStart == 1

    // An opener followed directly by a newline marks a literal that is already multi-line.
    val isSingleLine = isBareSlash || documentCharSequence.getOrNull(regexContentStart) != '\n'

    // A bare slash literal is turned into an extended #/.../# literal here
    if (isBareSlash) {
      /**
       * By default, regex starts with the bare slash char: e.g. /$0
       * Need to wrap with # to avoid it being treated as a comment
       */
      regexEnd?.let { document.insertString(it + 1, "#") }
      // The closing "#" goes in first so regexStart stays valid. it + 1 places it after the
      // one-character closing token.
      document.insertString(regexStart, "#")

      // Shift caret and regexContentStart offsets
      caretOffset += 1
      regexContentStart += 1

      // "#"
      regexEnd = regexEnd?.plus(1)
    }

    // Blanks are escaped only when the literal was on one line, so they stay literal once it is
    // split.
    val shift = if (isSingleLine) escapeAllWhiteSpacesInRange(document, regexContentStart, regexEnd ?: lineEnd, caretOffset) else 0
    val indentString = createIndentString(file, editor, regexStart)

    // Escapes inserted before the closing token move it right by shift.
    editor.indentQuotes(caretOffset, regexContentStart, regexEnd?.plus(shift), indentString)

    document.insertString(caretOffset.get(), indentString)
    editor.caretModel.moveToOffset(caretOffset.get() + indentString.length)

    // The newline is already inserted here, so the default Enter must not add another.
    return EnterHandlerDelegate.Result.Stop
  }

  /**
   * Escapes non-escaped whitespaces such as ' ' and '\t' and returns the number of escapes inserted
   */
  private fun escapeAllWhiteSpacesInRange(document: Document, start: Int, end: Int, caretOffset: Ref<Int>): Int {

    var i = start
    var escapeCount = 0

    // Each inserted backslash moves the range end right by one.
    while (i < end + escapeCount) {
      val c = document.charsSequence[i++]

      when (c) {
        ' ', '\t' -> {
          document.insertString(i - 1, "\\")

          // Skips the blank that now follows the backslash. The caret moves only if it lies past
          // that blank.
          if (i++ <= caretOffset.get()) {
            caretOffset += 1
          }

          ++escapeCount
        }
        '\\' -> {
          // Skips the escaped character, so an escaped blank or backslash is left as is.
          i++
        }
        else -> {
        }
      }
    }

    return escapeCount
  }

  private fun moveToContentStart(iterator: HighlighterIterator, lineStart: Int): Boolean {
    while (!iterator.atEnd() && iterator.tokenType !in SwiftTokenTypes.REGEX_BEGIN_TOKENS) {
      // Meeting an end token first means the caret is past a closed literal.
      if (iterator.tokenType in SwiftTokenTypes.REGEX_END_TOKENS) return false

      iterator.retreat()

      if (iterator.atEnd() || iterator.start < lineStart) {
        return false
      }
    }

    return true
  }
}
