/*
 * Selects growing logical sub-expressions of a complex operator expression, ending with the whole
 * expression.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression

class SwiftLogicalExpressionSelectioner : ExtendWordSelectionHandler {
  override fun canSelect(e: PsiElement): Boolean {
    // Only the parent is checked, so e is a child of the operator expression rather than the
    // expression itself.
    return e.parent is SwiftComplexOperatorExpression
  }
  
  // Collects the ranges of the logical sub-expressions enclosing e, from the innermost up to the root
  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange> {
    // The cast relies on canSelect having accepted e.
    val rangeExpression = e.parent as SwiftComplexOperatorExpression
    val expression: com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression = rangeExpression.resolveLogicalExpression()
    val result = ArrayList<TextRange>()
    var parent: SwiftLogicalExpression? = expression.findParentLogicalExpression(e)
    // The loop stops either at the root or when the parent chain runs out. The root is then added
    // exactly once, even when findParentLogicalExpression returns null and the loop never runs.
    while(parent != null && parent != expression) {
      result.add(parent.textRange)
      parent = parent.parent
    }
    result.add(expression.textRange)
    return result
  }
}
