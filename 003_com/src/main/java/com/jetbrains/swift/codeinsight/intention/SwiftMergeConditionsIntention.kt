/*
 * Joins two adjacent comma-separated conditions of an if statement into a single `&&` expression.
 * findElementAtCaret picks the element at the comma near the caret, and findTargetElement keeps it
 * only when it sits in an if statement between two expression conditions. invoke replaces the left
 * condition's expression with a logical binary expression built from both sides, moves comments
 * from the comma onto the new operator, deletes the right condition and repositions the caret.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.moveSurroundingComments

class SwiftMergeConditionsIntention : SwiftIntentionAction<PsiElement>(
  "intention.merge.conditions"
) {
  override fun findElementAtCaret(file: PsiFile, editor: Editor): PsiElement? {
    // A null comma offset gives a null element.
    val commaOffset = editor.findCommaAroundCaret()
    return commaOffset?.let { file.findElementAt(it) }
  }

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): PsiElement? {
    // The search stops at a SwiftStatementOwner, so an if statement found only beyond such an
    // owner does not qualify; `true` excludes the element itself.
    PsiTreeUtil.getParentOfType(element, SwiftIfStatement::class.java, true, SwiftStatementOwner::class.java)
      ?: return null
    // Both neighbours of the comma must be expression conditions once whitespace and comments are
    // skipped; any other condition kind on either side rejects it.
    PsiTreeUtil.skipWhitespacesAndCommentsForward(element) as? SwiftExpressionCondition
      ?: return null
    PsiTreeUtil.skipWhitespacesAndCommentsBackward(element) as? SwiftExpressionCondition
      ?: return null
    return element
  }

  override fun invoke(project: Project, editor: Editor, target: PsiElement) {
    val conditionBefore = PsiTreeUtil.skipWhitespacesAndCommentsBackward(target) as? SwiftExpressionCondition ?: return
    val leftExpression = conditionBefore.firstChild as? SwiftExpression ?: return
    val conditionAfter = PsiTreeUtil.skipWhitespacesAndCommentsForward(target) as? SwiftExpressionCondition ?: return
    val rightExpression = conditionAfter.firstChild as? SwiftExpression ?: return
    // The caret position is taken relative to the comma, defaulting to 1 when the caret is not
    // around it.
    val caretOffset = target.relatedOffsetIfAround(editor.caretModel.offset) ?: 1
    val binaryExpressionPlaceholder = SwiftPsiElementFactory.getInstance(project)
      .createBinaryExpression(leftExpression, "&&", rightExpression, target)
    // The merged expression must resolve to a logical binary expression, otherwise nothing is
    // deleted and the caret is not moved.
    val newBinaryExpression = (conditionBefore.firstChild as? SwiftExpression)
      ?.replaceWithExpression(binaryExpressionPlaceholder)
      ?.let {
        val complexOperatorExpression = it as? SwiftComplexOperatorExpression
        complexOperatorExpression?.resolveLogicalExpression()
      } as? SwiftLogicalBinaryExpression
      ?: return

    moveSurroundingComments(target, newBinaryExpression.operator)
    // The right condition is removed only after its expression has gone into the binary
    // expression.
    conditionAfter.delete()
    // The relative offset is doubled for the two-character `&&`: offset 1, just after the comma,
    // lands at operator start + 2, just after `&&`.
    editor.caretModel.moveToOffset(newBinaryExpression.operator.textRange.startOffset + caretOffset * 2)
  }
}
