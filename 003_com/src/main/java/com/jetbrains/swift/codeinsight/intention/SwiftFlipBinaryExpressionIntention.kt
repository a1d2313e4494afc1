/*
 * Swaps the two adjacent operands around a binary operator, for operators that are not `as`, `is`,
 * `=` or a comparison. For an operator inside a chain of equal precedence, invoke swaps only the
 * operands touching it, not whole subtrees. Both operands are copied before either is replaced,
 * and then comments around them are swapped to match.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftAsOperator
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftIsOperator
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import java.util.function.Supplier

/**
 * Flips binary expressions with non-comparison operators (see SwiftFlipComparisonIntention) like
 * ```
 * (1 < 42) and (6 < (4+3))
 * ->
 * (6 < (4+3)) and (1 < 42)
 * ```
 */
class SwiftFlipBinaryExpressionIntention : SwiftBinaryExpressionIntention("intention.flip.binary.expression") {
	
	override fun acceptOperator(operator: SwiftBinaryOperator): Boolean {
		// Comparisons are left to SwiftFlipComparisonIntention. Type casts, type checks and
		// assignment are never offered here.
		return operator !is SwiftAsOperator &&
			   operator !is SwiftIsOperator &&
			   !operator.textMatches("=") &&
			   !SwiftFlipComparisonIntention.isApplicable(operator.operatorSign)
	}
	
	override fun getText(operator: String): Supplier<String> {
		return SwiftBundle.messagePointer("intention.flip.binary.expression.format", operator)
	}
	
	override fun invoke(project: Project, editor: Editor, target: SwiftLogicalBinaryExpression) {
		val precedence = target.precedence
		// For `a + b + c` parsed as `(a + b) + c` with the caret on the second `+`, the left
		// candidate is `b` and the right one is `c`. The result is `a + c + b`.
		val left = findSwappingCandidate(precedence, target.left, isRightCandidate = false) ?: return
		val right = findSwappingCandidate(precedence, target.right, isRightCandidate = true) ?: return
		// Both copies are taken before any replacement, so the second replacement still uses the
		// original text of the first operand.
		val leftCopy = left.copyPsi(null)
		val rightCopy = right.copyPsi(null)
		val swappedLeft = left.replaceWithExpression(rightCopy)
		val swappedRight = right.replaceWithExpression(leftCopy)
		SwiftPsiUtil.swapSurroundingComments(swappedLeft, swappedRight)
	}
	
	private fun findSwappingCandidate(
		precedence: SwiftOperatorPrecedence,
		root: SwiftLogicalExpression,
		isRightCandidate: Boolean
	): SwiftLogicalExpression? {
		var expression: SwiftLogicalExpression? = root
		// Descends while the precedence stays equal. The left side walks into right children and
		// the right side into left children, which reaches the operand next to the operator.
		while (expression is SwiftLogicalBinaryExpression && expression.precedence == precedence) {
			expression = if (isRightCandidate) expression.left else expression.right
		}
		return expression
	}
	
}
