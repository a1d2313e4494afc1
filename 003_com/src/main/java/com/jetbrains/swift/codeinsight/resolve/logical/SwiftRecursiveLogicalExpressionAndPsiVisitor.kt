/*
 * Recursively walks Swift PSI. At each complex operator expression it visits the resolved logical
 * expression tree rather than calling the superclass method. Each node visits its left operand,
 * then its child lists, then any later operands, and each leaf passes its wrapped PSI expression
 * back to this visitor.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor

open class SwiftRecursiveLogicalExpressionAndPsiVisitor : SwiftRecursiveVisitor(), SwiftLogicalExpressionVisitor {
  override fun visitComplexOperatorExpression(o: SwiftComplexOperatorExpression) {
    o.resolveLogicalExpression().accept(this)
  }

  override fun visitLeaf(leaf: SwiftLogicalExpressionLeaf) {
    // Leaves hand control back to PSI visiting, so nested complex operator expressions are
    // resolved again.
    leaf.expression.accept(this)
  }

  override fun visitAsExpression(expression: SwiftLogicalAsExpression) {
    expression.left.accept(this)
    expression.children.forEach { it.accept(this) }
  }

  override fun visitIsExpression(expression: SwiftLogicalIsExpression) {
    expression.left.accept(this)
    expression.children.forEach { it.accept(this) }
  }

  override fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression) {
    expression.left.accept(this)
    expression.children.forEach { it.accept(this) }
    expression.right.accept(this)
  }

  override fun visitTernaryExpression(expression: SwiftLogicalTernaryExpression) {
    expression.left.accept(this)
    expression.children1.forEach { it.accept(this) }
    expression.middle.accept(this)
    expression.children2.forEach { it.accept(this) }
    // A ternary may have no right operand, and then nothing more is visited.
    expression.right?.accept(this)
  }
}
