/*
 * Adds one selection step for each interpolation inside a Swift string literal, each widened
 * through the package's trimming whole-line helper.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftString

class SwiftInterpolationSelectioner : ExtendWordSelectionHandler {
  override fun canSelect(e: PsiElement): Boolean = e is SwiftString
  
  /**
   * Each range starts at the sibling just before the expression, so that token is included. A
   * string with no interpolations gives an empty list.
   */
  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange>? =
    (e as? SwiftString)?.let { string ->
      string.interpolationExpressionList.asSequence().map { expression ->
        TextRange(expression.prevSibling.textRange.startOffset, expression.textRange.endOffset) }
        .flatMap { expandToWholeLine(editorText, it).asSequence() }.toList() }
}
