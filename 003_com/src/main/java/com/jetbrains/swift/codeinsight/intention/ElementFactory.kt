/*
 * Builds the replacement expression for the if/else simplification intention and gathers the
 * comments that must survive it. All conditions of the construct are joined with &&. The
 * construct's simplifying operation then decides whether the result is a constant, the condition
 * itself, its negation, a binary operation with a right-hand side, or a ternary. Binary operands
 * are wrapped in parentheses first and unwrapped only where unnecessary, so operator precedence
 * cannot regroup them.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.PsiComment
import com.jetbrains.swift.codeinsight.highlighting.inspections.removeParenthesesIfUnnecessary
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.AlwaysFalse
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.AlwaysTrue
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.BoolOperation
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.JustCondition
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.NegateCondition
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.NegatedBoolOperation
import com.jetbrains.swift.codeinsight.intention.SwiftSimplifyIfElseIntention.Ternary
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftStatement

internal class ElementFactory(
  val swiftElementFactory: SwiftPsiElementFactory,
) {
  fun SwiftExpression.negated(): SwiftExpression = negateSemanticsOf(this, swiftElementFactory)

  /**
   * The "(0)" template only supplies a parenthesized node; its inner expression is then replaced
   * by expr.
   */
  private fun parenthesized(expr: SwiftExpression): SwiftParenthesizedExpression =
    (swiftElementFactory.createExpression("(0)", null) as SwiftParenthesizedExpression) // create parenthesized so we can insert proper expression
      .apply { singleExpression?.replaceWithExpression(expr) } // insert expr

  /**
   * For a || b joined with c by &&, both sides start parenthesized as (a || b) && (c) before the
   * helper drops the pairs it finds unnecessary.
   */
  private fun SwiftExpression.operating(operator: String, other: SwiftExpression): SwiftExpression {
    return swiftElementFactory.createBinaryExpression(
      parenthesized(this),
      operator,
      parenthesized(other),
      null
    ).apply {
      // drop the parentheses around both operands where they turned out unnecessary
      (firstChild as SwiftParenthesizedExpression).removeParenthesesIfUnnecessary()
      (lastChild as SwiftParenthesizedExpression).removeParenthesesIfUnnecessary()
    }
  }

  /**
   * Conditions [a, b, c] reduce left to right into a && b, then that result && c; an empty list
   * makes reduce throw, so at least one condition is required.
   */
  fun createSimplifiedExpressionFrom(target: SwiftSimplifyIfElseIntention.SimplifiableIfElseConstruct): SwiftExpression =
    createExpression(
      ifCondition = target.conditions.reduce { acc, expression -> acc.operating("&&", expression) },
      operation = target.effectiveIfElseStatement.toSimplifyingOperation(),
    )

  /**
   * The two constant cases ignore ifCondition; NegatedBoolOperation negates the condition before
   * applying the operator to rhs.
   */
  private fun createExpression(
    ifCondition: SwiftExpression,
    operation: SwiftSimplifyIfElseIntention.SimplifyingOperation,
  ): SwiftExpression = when (operation) {
    AlwaysFalse -> swiftElementFactory.createExpression("false", null)
    AlwaysTrue -> swiftElementFactory.createExpression("true", null)
    is BoolOperation -> ifCondition.operating(operation.operator.representation, operation.rhs)
    is NegatedBoolOperation -> ifCondition.negated().operating(operation.operator.representation, operation.rhs)
    NegateCondition -> ifCondition.negated()
    JustCondition -> ifCondition
    is Ternary -> swiftElementFactory.createTernary(ifCondition, operation.thenExpression, operation.elseExpression)
  }

  /**
   * Returns the comments found anywhere in the statement, except those reported as lying inside an
   * expression.
   */
  fun allCommentsToAddAfter(statement: SwiftStatement): List<PsiComment> {
    return collectCommentsInside(statement).filterNot { it.isInsideExpression() }
  }

  private fun collectCommentsInside(statement: SwiftStatement): List<SwiftComment> {
    val collectedComments = mutableListOf<SwiftComment>()
    // The anonymous visitor walks the whole statement and appends each comment in the order it is
    // visited.
    object : SwiftRecursiveVisitor() {
      override fun visitComment(o: SwiftComment) {
        collectedComments.add(o)
      }
    }.visitStatement(statement)
    return collectedComments
  }
}
