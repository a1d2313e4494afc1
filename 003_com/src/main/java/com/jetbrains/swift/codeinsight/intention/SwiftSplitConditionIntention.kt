/*
 * Splits a Swift condition `a && b` into two comma-separated conditions. findTargetElement starts
 * from an `&&` operator sign at a fixed depth under a condition clause. It keeps the logical
 * binary expression built around that operator only if its parent chain consists of `&&`
 * expressions. invoke checks that the expression and both operands are Bool and copies the
 * operands. It adds one operand as a new condition beside the original, replaces the target with
 * the other, moves the operator's comments to the new comma and re-places the caret.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftCondition
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftConditionClauseOwner
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.resolvesTo

class SwiftSplitConditionIntention : SwiftIntentionAction<SwiftLogicalBinaryExpression>("intention.split.condition") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftLogicalBinaryExpression? {
    // getParentOfType is called with strict set to true, so the caret element must lie inside an
    // operator sign rather than be one. The sign's text must be exactly `&&`.
    val binaryExpressionOperator: SwiftOperatorSign = PsiTreeUtil.getParentOfType(element, SwiftOperatorSign::class.java, true) ?: return null
    if (!binaryExpressionOperator.textMatches("&&")) {
      return null
    }
    // A sign qualifies only if its fourth ancestor is a SwiftConditionClause, so an `&&` at any
    // other depth is rejected.
    if (binaryExpressionOperator.getParent()?.parent?.parent?.parent !is SwiftConditionClause) {
      return null
    }
    val targetIfStatementOperator: SwiftBinaryOperator = binaryExpressionOperator.getParent() as? SwiftBinaryOperator ?: return null
    // The whole operator expression is resolved into a logical tree, and the node for this
    // particular operator is looked up in it. A result that is not binary gives null.
    return ((targetIfStatementOperator.parent as? SwiftComplexOperatorExpression)
      ?.resolveLogicalExpression()
      ?.findParentLogicalExpression(targetIfStatementOperator) as? SwiftLogicalBinaryExpression)
      ?.takeIf { it.allParentsAreBinaryAnds() }
  }

  /**
   * Every element of the expression's parentSequence must be an `&&` binary expression, so an `&&`
   * nested under another operator is not split.
   */
  private fun SwiftLogicalBinaryExpression.allParentsAreBinaryAnds(): Boolean = parentSequence()
    .all { it is SwiftLogicalBinaryExpression && it.operator.textMatches("&&") }

  override fun invoke(project: Project, editor: Editor, target: SwiftLogicalBinaryExpression) {
    val binaryExpressionCondition = PsiTreeUtil.getParentOfType(target.containingPsiElement, SwiftCondition::class.java) ?: return

    val conditionClause = binaryExpressionCondition.parent as? SwiftConditionClause ?: return
    // Null unless the target is an `&&` whose value and both operands resolve to Bool. In that
    // case invoke returns without any change.
    val transformedBinaryExpression = transformToAndExpression(target) ?: return

    val transformedBinaryExpressionLeft = transformedBinaryExpression.left
    val transformedBinaryExpressionRight = transformedBinaryExpression.right


    val conditionOwner = conditionClause.parent as? SwiftConditionClauseOwner ?: return


    val originalCaretOffset = editor.caretModel.offset
    // Records where the caret sits relative to the operator, if it is around it, so it can be
    // restored at the same spot relative to the new comma.
    val expectedCaretOffset = target.operator.relatedOffsetIfAround(originalCaretOffset, 1)

    // Decides which operand is pulled out. If the target is the left child of a parent `&&`, its
    // left operand becomes a new condition before the current one and the right operand stays.
    // Otherwise the right operand becomes a new condition after it and the left operand stays.
    // Example: `a && b` alone becomes `a, b`, while `a && b` as the left operand of `&& c` becomes
    // `a, b && c`.
    val binaryExpressionParent = transformedBinaryExpression.parent as? SwiftLogicalBinaryExpression
    // The operand is copied before the target is replaced, since the replacement removes the
    // originals.
    val newConditionExpression = SwiftPsiUtil.unwrapUnnecessaryParentheses(when {
                                   binaryExpressionParent != null && binaryExpressionParent.left === transformedBinaryExpression ->
                                     transformedBinaryExpressionLeft
                                   else -> transformedBinaryExpressionRight
                                 }.copyPsi(binaryExpressionCondition))

    val remainingExpressionCondition = SwiftPsiUtil.unwrapUnnecessaryParentheses(when {
                                         binaryExpressionParent != null && binaryExpressionParent.left === transformedBinaryExpression ->
                                           transformedBinaryExpressionRight
                                         else -> transformedBinaryExpressionLeft
                                       }.copyPsi(binaryExpressionCondition))
    val newCondition = SwiftPsiElementFactory.getInstance(project).createExpressionCondition(newConditionExpression)
    val insertedFirstCondition = when {
                                   binaryExpressionParent != null && binaryExpressionParent.left === transformedBinaryExpression ->
                                     conditionOwner.addConditionBefore(newCondition, binaryExpressionCondition)
                                   else -> conditionOwner.addConditionAfter(newCondition, binaryExpressionCondition)
                                 }

    // conditionBefore is whichever of the two conditions now comes first, so the comma found after
    // it is the one between them.
    val conditionBefore = when {
                            binaryExpressionParent != null && binaryExpressionParent.left === transformedBinaryExpression ->
                              insertedFirstCondition
                            else -> binaryExpressionCondition
                          }
    PsiTreeUtil.findSiblingForward(conditionBefore, SwiftParserTypes.COMMA, null)?.let {
      SwiftPsiUtil.moveSurroundingComments(target.operator, it)
    }
    transformedBinaryExpression.replaceWithExpression(remainingExpressionCondition)

    // If no comma follows the first condition, the caret is left where it is.
    val newCaretAnchor = PsiTreeUtil.findSiblingForward(conditionBefore, SwiftParserTypes.COMMA, null) ?: return
    if (expectedCaretOffset != null) {
      editor.caretModel.moveToOffset(newCaretAnchor.textRange.startOffset + expectedCaretOffset)
    }
  }

  /**
   * Returns the given expression itself when all three Bool checks pass; nothing new is built.
   */
  private fun transformToAndExpression(binaryExpression: SwiftLogicalBinaryExpression): SwiftLogicalBinaryExpression? =
    if (binaryExpression.operator.textMatches("&&")
        && binaryExpression.hasBoolType
        && binaryExpression.left.hasBoolType
        && binaryExpression.right.hasBoolType
    ) binaryExpression
    else null

  /**
   * Resolves the expression's type in its own context and compares it with Swift's Bool.
   */
  private val SwiftLogicalExpression.hasBoolType: Boolean
    get() = type.resolvesTo(SwiftCommonClassNames.swiftBool, context)
}
