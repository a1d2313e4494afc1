/*
 * Walks a logical expression tree and collects every subexpression that is structurally equivalent
 * to the original and has an equal type in the given context. Composite nodes are descended only
 * when they do not match themselves, so the parts inside a recorded occurrence are not recorded
 * again. Leaves are visited first and then checked.
 */
package com.jetbrains.swift.refactoring

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalAsExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalIsExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor
import com.jetbrains.swift.psi.types.SwiftContext

internal class SwiftLogicalExpressionOccurenceVisitor(private val original: SwiftLogicalExpression, private val context: SwiftContext) :
  SwiftRecursiveLogicalExpressionAndPsiVisitor() {

  /**
   * The original's type is read once and reused for every comparison.
   */
  val type = original.type
  val occurrences = mutableListOf<SwiftLogicalExpression>()

  override fun visitLeaf(leaf: SwiftLogicalExpressionLeaf) {
    super.visitLeaf(leaf)
    check(leaf)
  }

  override fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression) {
    if (!check(expression)) super.visitBinaryExpression(expression)
  }

  override fun visitAsExpression(expression: SwiftLogicalAsExpression) {
    if (!check(expression)) super.visitAsExpression(expression)
  }

  override fun visitIsExpression(expression: SwiftLogicalIsExpression) {
    if (!check(expression)) super.visitIsExpression(expression)
  }

  override fun visitTernaryExpression(expression: SwiftLogicalTernaryExpression) {
    if (!check(expression)) super.visitTernaryExpression(expression)
  }

  /**
   * Structure is compared before type. A match is recorded and returns true, which tells the
   * caller to stop descending.
   */
  private fun check(logicalExpression: SwiftLogicalExpression): Boolean {
    val isEquivalent = original.equivalentTo(logicalExpression) && logicalExpression.type.equalsInContext(type, context)
    if (isEquivalent) {
      occurrences.add(logicalExpression)
    }

    return isEquivalent
  }
}
