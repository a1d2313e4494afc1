/*
 * Offers an editor intention that replaces a Swift comparison operator with its negated
 * counterpart. `invoke` notes the caret position inside the operator and swaps in the negated
 * sign. It then climbs from the expression past enclosing negation or parentheses and passes that
 * outer expression to `negateExpression`. Finally it puts the caret back at the same relative
 * spot.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import java.util.function.Supplier
import kotlin.math.min

class SwiftNegateComparisonIntention : SwiftBinaryExpressionIntention("intention.negate.comparison") {

  /**
   * Only operators whose text has a negated entry in the comparison tables are offered the
   * intention.
   */
  override fun acceptOperator(operator: SwiftBinaryOperator): Boolean = isApplicable(operator.operatorSign)

  override fun getText(operator: String): Supplier<String> =
    SwiftBundle.messagePointer("intention.negate.comparison.format", operator, comparisonMap[operator] ?: simdComparisonMap[operator])

  override fun invoke(project: Project, editor: Editor, target: SwiftLogicalBinaryExpression) {
    val targetOperator = target.operator.operatorSign
    // Null when the caret is not at the operator, in which case the caret is left where it lands.
    val caretDelta = targetOperator.relatedOffsetIfAround(editor.caretModel.offset)
    val negatedOperator = apply(target)
    // Decided from the negated text, so the SIMD check reflects the operator now in the tree.
    val isSimd = negatedOperator.text.isSimdOperator()
    val fullExpression = target.asVirtualPsi().traverseToParentNotOrParentheses(isSimd)

    val updatedOperator = negateExpression(fullExpression, negatedOperator, isSimd).operator
    // Keep the caret at the same relative position inside the replaced operator
    caretDelta ?: return
    val newTextRange = updatedOperator?.textRange ?: return
    // The offset is clamped to the new length; a caret two characters into a two-character
    // operator replaced by a one-character one lands at start plus one.
    editor.caretModel.moveToOffset(newTextRange.startOffset + min(caretDelta, newTextRange.length))
  }

  private fun negatedOperator(comparisonExpression: SwiftLogicalBinaryExpression): SwiftOperatorSign {
    // The `!!` relies on `isApplicable` having already confirmed that a negation exists.
    val newOperatorText = comparisonExpression.operator.text.negatedOperatorText()!!
    val factory = SwiftPsiElementFactory.getInstance(comparisonExpression.project)
    return factory.createOperatorSign(newOperatorText)
  }

  private fun apply(comparisonExpression: SwiftLogicalBinaryExpression): SwiftOperatorSign =
    comparisonExpression.operator.setSamePrecedenceOperator(negatedOperator(comparisonExpression))

  companion object {

    private fun String.negatedOperatorText(): String? = negatedComparisonOperatorText(this)

    private fun String.isSimdOperator(): Boolean = isSimdComparisonOperator(this)

    fun isApplicable(operator: SwiftOperatorSign): Boolean = negatedComparisonOperatorText(operator.text) != null

    fun apply(comparisonExpression: SwiftLogicalBinaryExpression): SwiftOperatorSign {
      // Lets other code negate a comparison through a fresh instance, without going through the
      // intention UI.
      return SwiftNegateComparisonIntention().apply(comparisonExpression)
    }

    private val comparisonMap: Map<String, String> = comparisonNegationMap
    private val simdComparisonMap: Map<String, String> = simdComparisonNegationMap
  }
}
