/*
 * Flips a Swift comparison by swapping its two operands and replacing the operator with its mirror
 * from a fixed table, so `a < b` becomes `b > a`. The same table decides where the intention
 * applies and supplies its menu text.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import java.util.function.Supplier

class SwiftFlipComparisonIntention : SwiftBinaryExpressionIntention("intention.flip.comparison") {
  override fun acceptOperator(operator: SwiftBinaryOperator): Boolean = isApplicable(operator.operatorSign)

  override fun getText(operator: String): Supplier<String> {
    // The message gets the operator and its mirror, e.g. "<=" and ">=".
    return SwiftBundle.messagePointer("intention.flip.comparison.format", operator, comparisonMap[operator])
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftLogicalBinaryExpression) {
    val left = target.left
    val right = target.right

    // Both copies are taken before either replacement, so each side's content is captured before
    // the tree changes.
    val copyOfLeft = left.copyPsi()
    val copyOfRight = right.copyPsi()
    val newLeft = left.replaceWithExpression(copyOfRight)
    val newRight = right.replaceWithExpression(copyOfLeft)
    SwiftPsiUtil.swapSurroundingComments(newLeft, newRight)

    // The operator is only replaced when its text is in the map, which acceptOperator already
    // checks.
    comparisonMap[target.operator.operatorSign.text]?.let {
      target.operator.replace(SwiftPsiElementFactory.getInstance(project).createOperator(it))
    }
  }

  companion object {
    /**
     * Each value maps back to its key, so flipping twice restores the original operator.
     */
    val comparisonMap = mapOf(
        "<" to ">",
        ">" to "<",
        "<=" to ">=",
        ">=" to "<=",
        ".<" to ".>",
        ".>" to ".<",
        ".<=" to ".>=",
        ".>=" to ".<=")

    fun isApplicable(operator: SwiftOperatorSign) = comparisonMap[operator.text] != null
  }
}
