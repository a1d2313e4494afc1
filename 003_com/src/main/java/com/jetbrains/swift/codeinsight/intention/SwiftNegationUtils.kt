/*
 * Negates Swift boolean expressions by rewriting the PSI tree in place, using the least intrusive
 * form it can find. It flips a boolean literal, strips an existing `!`/`.!` prefix, swaps a
 * comparison operator for its complement from the two lookup tables, or, when none of these apply,
 * wraps the expression as `!(…)`. Most functions return a SwiftTransformationContext that pairs
 * the resulting expression with an operator sign. After each replacement the operator is found
 * again by its offset relative to the expression, so callers keep pointing at the operator in the
 * new tree. negateSemanticsOf is a separate path that returns a bare expression.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.inspections.removeParenthesesIfUnnecessary
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftEmptyExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import org.jetbrains.annotations.Contract

/**
 * Each comparison maps to its logical complement, so `<` becomes `>=` rather than `>`; the map is
 * symmetric, so negating twice restores the original operator.
 */
val comparisonNegationMap = mapOf(
    "<" to ">=",
    "<=" to ">",
    ">" to "<=",
    ">=" to "<",
    "==" to "!=",
    "!=" to "==",
    "===" to "!==",
    "!==" to "==="
)

/**
 * The same complement table for the dot-prefixed element-wise SIMD comparisons; lookups try
 * comparisonNegationMap first and then this one.
 */
val simdComparisonNegationMap = mapOf(
    ".<" to ".>=",
    ".<=" to ".>",
    ".>" to ".<=",
    ".>=" to ".<",
    ".==" to ".!=",
    ".!=" to ".=="
)

/**
 * Returns a version of [expression] negated with [notOperatorText].
 */
fun negateExpression(expression: SwiftExpression,
                     operator: SwiftOperatorSign?,
                     isSimd: Boolean = false,
                     negateComparison: Boolean = false): SwiftTransformationContext {
    // An empty expression has nothing to negate, so it is returned unchanged with the same
    // operator.
    if (expression is SwiftEmptyExpression) {
        return expression.with(operator)
    }
    // When negate yields null for the literal, the checks below still get a chance, ending with
    // the `!(…)` wrapper.
    if (expression is SwiftLiteralExpression) {
        val negatedLiteral = negate(expression)
        if (negatedLiteral != null) {
            return negatedLiteral.with(operator)
        }
    }
    // Only a prefix matching the current mode's not operator is stripped; with isSimd false, `.!x`
    // is not stripped here and falls through to wrapping.
    if (expression is SwiftPrefixExpression && expression.operatorSign.text == notOperatorText(isSimd)) {
        return negateAndUnparenthesizeNotOperatorExpression(expression, operator)
    }
    // Comparison flipping is opt-in; because the operator sign is changed in place, the same
    // expression object is returned.
    if (negateComparison) {
        val expressionOperator = expression.asBinaryOperator()
        if (expressionOperator != null && negateComparisonOperator(expressionOperator)) {
            return expression.with(operator)
        }
    }
    return negateByAddingNotWithParentheses(expression, operator, isSimd)
}

/**
 * Returns true only when the sign appears in one of the two tables and was replaced; for `a < b`,
 * the sign becomes `>=` and the result is true.
 */
fun negateComparisonOperator(operator: SwiftBinaryOperator): Boolean {
    val knownComparisonOperator = operator.operatorSign.takeIf { isKnownComparisonOperator(it) }
    knownComparisonOperator ?: return false
    return negatedComparisonOperator(operator)?.let { newOperatorSign ->
        operator.setSamePrecedenceOperator(newOperatorSign)
        true
    } ?: false
}

/**
 * Builds a fresh operator sign element through the project's factory; returns null when the text
 * is not a known comparison.
 */
private fun negatedComparisonOperator(expressionOperator: SwiftBinaryOperator): SwiftOperatorSign? {
    val negatedOperator = negatedComparisonOperatorText(expressionOperator.text) ?: return null
    val psiElementFactory = SwiftPsiElementFactory.getInstance(expressionOperator.project)
    return psiElementFactory.createOperatorSign(negatedOperator)
}

fun isKnownComparisonOperator(operator: SwiftOperatorSign): Boolean =
    negatedComparisonOperatorText(operator.text) != null

/**
 * For example, `.<` misses the first map and yields `.>=` from the SIMD map; unknown text yields
 * null.
 */
fun negatedComparisonOperatorText(operator: String): String? =
    comparisonNegationMap[operator] ?: simdComparisonNegationMap[operator]

fun isSimdComparisonOperator(operator: String): Boolean = simdComparisonNegationMap[operator] != null

/**
 * Returns a version of [expression] negated with [notOperatorText]
 * by adding `!` in front and wrapping in parentheses.
 */
fun negateByAddingNotWithParentheses(expression: SwiftLogicalExpression,
                                     operator: SwiftOperatorSign?,
                                     isSimd: Boolean = false): SwiftTransformationContext =
    negateByAddingNotWithParentheses(expression.asVirtualPsi(), operator, isSimd)

/**
 * Negates [expression] by wrapping it with a `!` (or `.!`) and parentheses.
 */
fun negateByAddingNotWithParentheses(expression: SwiftExpression,
                                     operator: SwiftOperatorSign?,
                                     isSimd: Boolean): SwiftTransformationContext {

    // The operator's offset is taken relative to the expression before the tree changes; when it
    // is null, the passed operator is returned as is.
    val relatedOperatorOffset = expression.relatedOffsetIfAround(operator?.textRange?.startOffset)

    // Create a pattern psi that will be added and removed later
    val factory = SwiftPsiElementFactory.getInstance(expression.project)
    // The template `(!(true))`, or `(.!(true))`, is parsed in the expression's context; `true` is
    // only a placeholder.
    val newParentheses = factory.createExpression("(${notOperatorText(isSimd)}(true))", expression)
            as SwiftParenthesizedExpression

    // Put the expression inside the pattern psi
    val notExpression = newParentheses.firstExpression() as SwiftPrefixExpression
    val innerParentheses = notExpression.expression as SwiftParenthesizedExpression
    // The placeholder is replaced by the expression, and the whole template then takes the
    // original expression's place in the tree.
    innerParentheses.firstExpression()!!.replaceWithExpression(expression)

    // Replace with pattern psi
    val newContainer = expression.replaceWithExpression(newParentheses) as SwiftParenthesizedExpression
    // The tree is walked again from the returned newContainer, not from newParentheses, because
    // the replacement returns the element that was actually inserted.
    val newInnerContainer =
        (newContainer.firstExpression() as SwiftPrefixExpression).expression as SwiftParenthesizedExpression

    // Find a new operator
    val newOperator =
        if (relatedOperatorOffset != null) {
            // The stored offset locates the leaf at the same position inside the moved expression,
            // and the code climbs from it to the enclosing SwiftOperatorSign.
            newInnerContainer.firstExpression()!!.findElementAt(relatedOperatorOffset)
                ?.let { PsiTreeUtil.getParentOfType(it, SwiftOperatorSign::class.java, true) }
        } else {
            operator
        }

    // The inner parentheses are removed before the outer ones, and the tracked operator is handed
    // from one step to the next so that it survives both removals.
    val unparenthesizedInner = newInnerContainer.removeParenthesesIfUnnecessary(newOperator)
    return newContainer.removeParenthesesIfUnnecessary(unparenthesizedInner.operator)
}

/**
 * Replaces the literal with its inverted boolean; returns null and leaves the tree untouched when
 * invertedBool gives nothing.
 */
fun negate(literal: SwiftLiteralExpression) = literal.invertedBool()?.let(literal::replaceWithExpression)

/**
 * Negates [prefixExpression] in case it has the form `!x` or `.!x` by replacing it with `x`,
 * keeping [operator] pointing to the same operator.
 */
fun negateNotOperatorExpression(prefixExpression: SwiftPrefixExpression,
                                operator: SwiftOperatorSign?): SwiftTransformationContext {
    val operatorText = prefixExpression.operatorSign.text
    // Both `!` and `.!` are accepted regardless of mode; any other prefix leaves the expression
    // unchanged.
    if (operatorText != notOperatorText(false) && operatorText != notOperatorText(true)) {
        return prefixExpression.with(operator)
    }
    // A prefix with no operand is also returned unchanged.
    val containedExpression = prefixExpression.expression ?: return prefixExpression.with(operator)
    return replaceWithContainedExpression(prefixExpression.with(operator), containedExpression)
}

/**
 * Negates [prefixExpression] in case it has the form `!x` or `.!x` by replacing it with `x`
 * and removing unnecessary parentheses around `x`.
 */
fun negateAndUnparenthesizeNotOperatorExpression(prefixExpression: SwiftPrefixExpression,
                                                 operator: SwiftOperatorSign?): SwiftTransformationContext {
    val negationContext = negateNotOperatorExpression(prefixExpression, operator)
    // Only a parenthesized result needs cleanup; for example, `!(a && b)` becomes `(a && b)`, and
    // the parentheses are then dropped if the context allows it.
    val negatedExpression = negationContext.expression as? SwiftParenthesizedExpression ?: return negationContext
    return negatedExpression.removeParenthesesIfUnnecessary(negationContext.operator)
}

/**
 * Replaces [SwiftTransformationContext.expression] with [containedExpression] and calculates correct
 * [SwiftTransformationContext.operator].
 *
 * @param expressionContext context whose [SwiftTransformationContext.expression] will be replaced
 * @param containedExpression new expression
 * @return updated transformation context
 */
fun replaceWithContainedExpression(expressionContext: SwiftTransformationContext,
                                   containedExpression: SwiftExpression): SwiftTransformationContext {
    // Comments around the outer expression are moved onto the contained one first, so they are not
    // lost when the outer node is replaced.
    SwiftPsiUtil.moveSurroundingComments(containedExpression, expressionContext.expression)
    // The operator offset is measured inside containedExpression before the replacement and then
    // looked up again inside the new node.
    val relatedOperatorOffset =
        containedExpression.relatedOffsetIfAround(expressionContext.operator?.textRange?.startOffset)
    val newContainer = expressionContext.expression.replaceWithExpression(containedExpression)

    if (relatedOperatorOffset != null) {
        val newOperator = newContainer.findElementAt(relatedOperatorOffset)
            ?.let { PsiTreeUtil.getParentOfType(it, SwiftOperatorSign::class.java, true) }
        return newContainer.with(newOperator)
    }
    return newContainer.with(expressionContext.operator)
}

infix fun SwiftExpression.with(operatorSign: SwiftOperatorSign?): SwiftTransformationContext =
    SwiftTransformationContext(this, operatorSign)

/**
 * Modifies (!!) the given expression to negate its semantics. Prefer adding `!` or `.!` with
 * [negateByAddingNotWithParentheses] when possible to keep the code clean.
 */
@Contract(mutates = "param1")
fun negateSemanticsOf(expression: SwiftExpression,
                      elementFactory: SwiftPsiElementFactory): SwiftExpression {
    // Only `!` is handled here, not `.!`; the operand itself is returned and the tree is not
    // touched.
    if (expression is SwiftUnaryOperatorExpression && expression.operatorSign.text == "!") {
        expression.expression?.run { return this }
    }
    // A comparison sign is swapped in place for its complement and the same expression is
    // returned; any other binary operator falls through to wrapping.
    expression.asBinaryOperator()?.apply { operatorSign.getInversedOperatorText()?.run {
        operatorSign.replace(elementFactory.createOperatorSign(this))
        return expression
    }}

    return wrapInNotAndParentheses(elementFactory, expression)
}

/**
 * The binary operator is reached only by resolving a complex operator expression to a logical
 * binary expression; any other shape gives null.
 */
private fun SwiftExpression.asBinaryOperator(): SwiftBinaryOperator? =
        (this as? SwiftComplexOperatorExpression)?.resolveLogicalExpression()
            ?.let { it as? SwiftLogicalBinaryExpression } ?.operator

private fun wrapInNotAndParentheses(elementFactory: SwiftPsiElementFactory,
                                    expression: SwiftExpression) =
    (elementFactory.createExpression("!(0)", null) as SwiftUnaryOperatorExpression).apply {
        val parenthesizedExpression = this.expression as SwiftParenthesizedExpression
        parenthesizedExpression.singleExpression!!
                .replaceWithExpression(expression)
        // The return value of this call is not used; apply makes the function return the
        // template's `!` expression.
        parenthesizedExpression.removeParenthesesIfUnnecessary(null)
    }

/**
 * Uses the same two complement tables as negateComparisonOperator.
 */
private fun SwiftOperatorSign.getInversedOperatorText() = negatedComparisonOperatorText(text)
