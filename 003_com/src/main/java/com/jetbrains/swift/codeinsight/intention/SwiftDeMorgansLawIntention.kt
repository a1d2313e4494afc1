/*
 * Applies De Morgan's law to a chain of `&&` or `||` operands. The whole chain is negated, the
 * operator is swapped for its counterpart, and each operand is negated. Each PSI replacement
 * creates new elements, so every helper takes and returns the operator sign the caret sat next to.
 * That sign is swapped for its replacement only when it is the one replaced, which lets invoke
 * restore the caret at the end. Comparisons are negated through SwiftNegateComparisonIntention,
 * and all other operands through the shared negateExpression utility.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.SwiftComplexOperatorExpressionGenImpl
import com.jetbrains.swift.codeinsight.intention.negateExpression as negateExpressionUtil
import java.util.function.Supplier

/**
 * Swap logical operators and negate inner expressions
 *
 *     !x || !y
 *
 * becomes
 *
 *     !(x && y)
 */
class SwiftDeMorgansLawIntention : SwiftBinaryExpressionIntention("intention.demorgans.law") {
	private companion object {
		/**
		 * Maps each operator to its counterpart in both directions. It serves as both the
		 * applicability check and the replacement table.
		 */
		val operatorMap = mapOf("&&" to "||", "||" to "&&")
	}

	override fun acceptOperator(operator: SwiftBinaryOperator): Boolean {
		return operatorMap.containsKey(operator.text)
	}

	override fun getText(operator: String): Supplier<String> {
		return SwiftBundle.messagePointer("intention.demorgans.law.format", operator, operatorMap[operator])
	}

	override fun invoke(project: Project, editor: Editor, target: SwiftLogicalBinaryExpression) {
		val operator = target.operator.operatorSign
		val caretOffsetToRestore = operator.relatedOffsetIfAround(editor.caretModel.offset)
		// Climbing to the top of the chain makes `a && b && c` flip as a single unit, whichever
		// `&&` the caret is on.
		val topExpression = traverseToTopSameBinaryExpression(target)
		// If the chain is the root of its logical tree and the element three levels above it is a
		// parenthesized expression, the negation goes outside those existing parentheses instead
		// of adding new ones.
		val anchorParentheses = if (topExpression.parent == null) {
			topExpression.containingPsiElement.parent?.parent?.parent as? SwiftParenthesizedExpression
		} else null
		var updatedOperator = operator

		val negationTarget: SwiftLogicalBinaryExpression
		if (anchorParentheses == null) {
			// Without an anchor, the chain is wrapped as `!( … )`. Here `!x || !y` becomes `!(!x
			// || !y)` before its inside is flipped.
			val negatedParentheses = negateByAddingNotWithParentheses(topExpression, updatedOperator)
			updatedOperator = negatedParentheses.operator!!
			// The wrapping just done guarantees the `!(…)` shape, so findNegatedExpression cannot
			// be null here.
			val resolved = negatedParentheses.expression.findNegatedExpression()!!
			// The logical wrapper is resolved again from the new PSI, because the old
			// topExpression refers to elements that the wrapping replaced.
			negationTarget = (resolved as SwiftComplexOperatorExpressionGenImpl).resolveLogicalExpression() as SwiftLogicalBinaryExpression
		} else {
			negationTarget = topExpression
		}

		// Inside `!( … )` this turns `!x || !y` into the `&&` form with each operand negated.
		updatedOperator = negateBinaryExpression(negationTarget, updatedOperator)
		if (anchorParentheses != null) {
			// With anchor parentheses, the negation is applied to the outer expression containing
			// them, so no second pair of parentheses is introduced.
			updatedOperator = negateExpressionUtil(anchorParentheses.traverseToParentNotOrParentheses(), updatedOperator).operator!!
		}

		if (caretOffsetToRestore != null) {
			// The start of the tracked operator plus the saved relative offset puts the caret
			// beside the flipped operator.
			editor.caretModel.moveToOffset(updatedOperator.textRange.startOffset + caretOffsetToRestore)
		}
	}

	/**
	 * Finds the topmost enclosing binary expression with the same operator
	 */
	private fun traverseToTopSameBinaryExpression(binaryExpression: SwiftLogicalBinaryExpression): SwiftLogicalBinaryExpression {
		val originalOperator = binaryExpression.operator.operatorSign
		val originalOperatorText = originalOperator.text
		var expression = binaryExpression
		// The parents are compared by operator text, so `a || b && c` stops at `b && c` when
		// started there, because its parent uses `||`.
		while ((expression.parent as? SwiftLogicalBinaryExpression)?.operator?.text == originalOperatorText) {
			expression = expression.parent as SwiftLogicalBinaryExpression
		}
		return expression
	}

	/**
	 * Finds the `expression` part of the `!(expression)` Expression
	 */
	private fun SwiftExpression.findNegatedExpression(): SwiftExpression? {
		return ((this as? SwiftPrefixExpression)?.expression as? SwiftParenthesizedExpression)?.singleExpression
	}

	/**
	 * Negates Operators of the Expression
	 */
	private fun negateBinaryExpression(binaryExpression: SwiftLogicalBinaryExpression, operator: SwiftOperatorSign): SwiftOperatorSign {
		// This text is read before the operator is replaced. Children are therefore matched
		// against the original operator, not the flipped one.
		val targetOperatorSignText = binaryExpression.operator.text
		var updatedOperator = operator
		updatedOperator = binaryExpression.operator.operatorSign.negateOperator(updatedOperator)
		updatedOperator = binaryExpression.left.negateBinaryChild(targetOperatorSignText, updatedOperator)
		updatedOperator = binaryExpression.right.negateBinaryChild(targetOperatorSignText, updatedOperator)
		return updatedOperator
	}

	/**
	 * A child that uses the same operator is part of the chain and is flipped recursively. Any
	 * other child is negated as a whole.
	 */
	private fun SwiftLogicalExpression.negateBinaryChild(compatibleOperator: String, operator: SwiftOperatorSign): SwiftOperatorSign {
		return if (this is SwiftLogicalBinaryExpression && this.operator.textMatches(compatibleOperator)) {
			negateBinaryExpression(this, operator)
		} else {
			val negatedLeft = negateExpression(operator)
			negatedLeft.operator!!
		}
	}

	private fun SwiftOperatorSign.negateOperator(originalOperator: SwiftOperatorSign): SwiftOperatorSign {
		// Operators other than `&&` and `||` are left untouched, and the tracked sign is returned
		// unchanged.
		val newOperatorString = operatorMap[text] ?: return originalOperator
		val isOriginalOperator = this === originalOperator
		val newOperator = SwiftPsiElementFactory.getInstance(project).createOperatorSign(newOperatorString)
		val replacedOperator = replace(newOperator) as SwiftOperatorSign
		// The replacement is returned only when this sign was the tracked one. Otherwise the
		// tracked sign is still valid and is passed through.
		return if (isOriginalOperator) replacedOperator else originalOperator
	}

	private fun SwiftLogicalExpression.negateExpression(operator: SwiftOperatorSign, isSimd: Boolean = false): SwiftTransformationContext {
		if (this is SwiftLogicalBinaryExpression) {
			// A comparison operand is negated by rewriting its operator rather than wrapping it in
			// `!`.
			if (SwiftNegateComparisonIntention.isApplicable(this.operator.operatorSign)) {
				val isTargetOperator = operator === this.operator.operatorSign
				val newOperator = SwiftNegateComparisonIntention.apply(this)
				return asVirtualPsi().with(if (isTargetOperator) newOperator else operator)
			}
		}
		return negateExpressionUtil(asVirtualPsi(), operator, isSimd)
	}

}
