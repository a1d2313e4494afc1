package com.jetbrains.swift.refactoring.inline

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.types.SwiftType

/** `()`: the empty tuple, the value of a Void function (false for no expression). */
val SwiftExpression?.isVoidExpression: Boolean
  get() = this != null && text.filterNot(Char::isWhitespace) == "()"

/** True when the element holds code of an inactive `#if` branch, which is not analysed. */
fun PsiElement.hasConditionallyNotCompiledCode(): Boolean =
  PsiTreeUtil.findChildOfType(this, SwiftConditionallyNotCompiledCode::class.java, false) != null

/**
 * True when statements can be added before the statement holding the expression: the expression stands in a
 * statement of a statement owner (a code block or closure), not in a property initializer or a default value.
 */
fun hasContextToAddStatements(expression: SwiftExpression): Boolean {
  var element: PsiElement? = expression
  while (element != null) {
    if (element is SwiftStatement && element.parent is SwiftStatementOwner) return true
    element = element.parent
  }
  return false
}

/**
 * Adds an inlined statement, or a comment taken along with it, after [anchor] (null: at the owner's start); returns
 * what was added, the anchor of the next one.
 */
fun SwiftStatementOwner.addStatementOrCommentAfter(element: PsiElement, anchor: PsiElement?): PsiElement =
  addStatementAfter(element, anchor)

/**
 * Replaces this expression by [replacement]; an operator expression put into an operand place is parenthesized, so
 * `a * f()` with `f()` being `b + c` becomes `a * (b + c)`. The types are those of the replaced place and of the
 * replacement (kept for callers that compare them; the parentheses do not depend on them).
 */
@Suppress("UNUSED_PARAMETER")
fun SwiftExpression.replaceSafeParenthesized(replacement: SwiftExpression, type: SwiftType?, replacementType: SwiftType?): SwiftExpression? {
  val isOperator = replacement is SwiftComplexOperatorExpression
  val inOperand = parent is SwiftExpression
  val safe = if (isOperator && inOperand) SwiftPsiElementFactory.getInstance(this).createParenthesizedExpression(replacement) else replacement
  return replace(safe) as? SwiftExpression
}
