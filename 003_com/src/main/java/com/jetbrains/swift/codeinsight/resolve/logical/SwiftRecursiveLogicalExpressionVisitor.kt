/*
 * Visits only the operand nodes of a logical expression tree, left before middle and right, and
 * skips the child lists. This class does not override visitLeaf, so leaf handling is left to
 * subclasses.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

abstract class SwiftRecursiveLogicalExpressionVisitor : SwiftLogicalExpressionVisitor {
  override fun visitAsExpression(expression: SwiftLogicalAsExpression) {
    expression.left.accept(this)
  }

  override fun visitIsExpression(expression: SwiftLogicalIsExpression) {
    expression.left.accept(this)
  }

  override fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression) {
    expression.left.accept(this)
    expression.right.accept(this)
  }

  override fun visitTernaryExpression(expression: SwiftLogicalTernaryExpression) {
    expression.left.accept(this)
    expression.middle.accept(this)
    expression.right?.accept(this)
  }
}
