/*
 * Extension helpers that link a Swift identifier pattern to its uses and values. They find the
 * reference expressions that point to the pattern, the initializer of its declaration, and the
 * value given to a variable at one reference. A caller can go from a declaration to each use and
 * then to the value assigned there.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern

/**
 * With no scope, ReferencesSearch uses its own default scope. Results that are not
 * SwiftReferenceExpression are dropped.
 */
fun SwiftIdentifierPattern.findAllReferenceExpressions(scope: SearchScope? = null): List<SwiftReferenceExpression> {
  val searchQuery = when (scope) {
    null -> ReferencesSearch.search(this)
    else -> ReferencesSearch.search(this, scope)
  }
  return searchQuery.findAll().filterIsInstance<SwiftReferenceExpression>()
}

/**
 * Handles a pattern that sits directly in an initializer, as in "let x = e", and one wrapped in a
 * type annotation, as in "let x: T = e". Any other parent yields null.
 */
fun SwiftIdentifierPattern.findDeclarationDefinition(): SwiftExpression? {
  val directInitializer = parent as? SwiftPatternInitializer
  val initializer = directInitializer ?: (parent as? SwiftTypeAnnotatedPattern)?.parent as? SwiftPatternInitializer
  return initializer?.initializer?.expression
}

fun SwiftReferenceExpression.assignedExpression(): SwiftExpression? {
  // Only applies when this reference is the sole left operand of an assignment.
  val complexOperatorExpression = parent as? SwiftComplexOperatorExpression ?: return null
  val binaryExpr = complexOperatorExpression.resolveLogicalExpression() as? SwiftLogicalBinaryExpression ?: return null
  // Only an assignment gives the variable a value: `k * z` reads `k`.
  if (!binaryExpr.precedence.isAssignment) return null
  // The left operand must consist of exactly one child, and that child must be this reference.
  val leftBinaryChild = binaryExpr.left.childSequence.singleOrNull() ?: return null
  if (leftBinaryChild != this) return null
  // A compound assignment (`total += 1`) gives the variable its value combined with the right operand
  val op = binaryExpr.operator.text
  // A right operand that is not a leaf is put in parentheses to keep precedence. For "total *= a +
  // b", the op "*=" loses its "=" and the result is "total * (a + b)".
  val right = binaryExpr.right.let { if (it !is SwiftLogicalExpressionLeaf) "(${it.text})" else it.text }
  if (op != "=") return SwiftPsiElementFactory.getInstance(this).createExpression("$text ${op.dropLast(1)} $right", context)
  // A plain "=" gives a copy of the right operand, created in this reference's context.
  return binaryExpr.right.copyPsi(context)
}
