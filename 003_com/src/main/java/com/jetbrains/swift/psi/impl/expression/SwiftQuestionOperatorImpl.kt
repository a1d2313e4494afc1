/*
 * Treats the ? of a ternary as a binary operator that resolves to no operator symbol, whose
 * precedence is the ternary precedence for the element's context.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftQuestionOperator
import com.jetbrains.swift.psi.impl.SwiftBinaryOperatorGenImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

abstract class SwiftQuestionOperatorImpl(node: ASTNode) : SwiftBinaryOperatorGenImpl(node), SwiftQuestionOperator {
  override fun resolveOperator(): SwiftOperatorSymbol? = null

  /**
   * The cast throws if the containing logical expression is not a ternary.
   */
  override fun resolveContainingLogicalExpression(): SwiftLogicalTernaryExpression =
          super.resolveContainingLogicalExpression() as SwiftLogicalTernaryExpression

  override fun getPrecedence(): SwiftOperatorPrecedence {
    val context = SwiftContext.of(this)
    return SwiftOperatorUtils.getTernaryPrecedence(context)
  }
}
