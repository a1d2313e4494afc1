/*
 * Helpers that trim whitespace from a range before widening it to whole lines with the platform
 * routine.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.openapi.util.TextRange

/**
 * Moves the start forward and the end backward past whitespace. It returns null when nothing
 * remains between them.
 */
private fun skipWhiteSpaces(editorText: CharSequence, contentRange: TextRange): TextRange? {
  
  var offset = contentRange.startOffset
  while (editorText[offset].isWhitespace()) offset++
  
  var offsetFromTheEnd = contentRange.endOffset
  while (editorText[offsetFromTheEnd - 1].isWhitespace()) offsetFromTheEnd--
  
  if (offset >= offsetFromTheEnd) return null
  
  // For a range covering "  foo " the result covers only "foo".
  return TextRange(offset, offsetFromTheEnd)
}

// Trims surrounding whitespace from the range before expanding it to whole lines
internal fun expandToWholeLine(editorText: CharSequence, contentRange: TextRange, isSymmetric: Boolean = true): List<TextRange> {
  // isSymmetric is passed through unchanged to the platform routine.
  val wholeLineExpansion =
    ExtendWordSelectionHandlerBase.expandToWholeLine(
      editorText, skipWhiteSpaces(editorText, contentRange),
      isSymmetric)
  return wholeLineExpansion
}
