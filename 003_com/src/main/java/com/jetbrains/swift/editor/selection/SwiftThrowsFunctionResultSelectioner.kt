/*
 * Adds a selection step that covers the async/throws clause together with what it belongs to.
 * Three parent kinds are tried in order: callable declaration, closure signature, then modifier
 * clause. The first kind that matches decides the result. Each branch returns a single range, or
 * an empty list when a needed part is absent.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftModifierClause

class SwiftThrowsFunctionResultSelectioner : ExtendWordSelectionHandler {
  /**
   * Either the result or the throws clause can start the selection, and both lead to the same
   * parent checks.
   */
  override fun canSelect(e: PsiElement) = e is SwiftFunctionResult || e is SwiftAsyncThrowsClause

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange> {
    val callableDeclaration = e.parent as? SwiftCallableDeclaration<*>
    if (callableDeclaration != null) {
      val throwsClause = callableDeclaration.asyncThrowsClause ?: return emptyList()
      val functionResult = callableDeclaration.functionResult ?: return emptyList()
      // The range runs from the start of the clause to the end of the result, such as "throws ->
      // Int". If the declaration lacks either part, the branch returns an empty list instead.
      val throwsResultRange = TextRange(throwsClause.textRange.startOffset, functionResult.textRange.endOffset)
      return listOf(throwsResultRange)
    }
    val signature = e.parent as? SwiftClosureSignature
    if (signature != null) {
      val throwsClause = signature.asyncThrowsClause ?: return emptyList()
      val functionResult = signature.functionResult ?: return emptyList()
      // Closure signatures are handled the same way as declarations.
      val throwsResultRange = TextRange(throwsClause.textRange.startOffset, functionResult.textRange.endOffset)
      return listOf(throwsResultRange)
    }
    val modifierClause = e.parent as? SwiftModifierClause
    if (modifierClause != null) {
      val throwsClause = modifierClause.asyncThrowsClause ?: return emptyList()
      // Here the range runs from the start of the modifier clause to the end of its throws clause.
      // It uses the startOffset and endOffset extension properties.
      val throwsResultRange = TextRange(modifierClause.startOffset, throwsClause.endOffset)
      return listOf(throwsResultRange)
    }
    // A parent of any other kind adds no step.
    return emptyList()
  }
}
