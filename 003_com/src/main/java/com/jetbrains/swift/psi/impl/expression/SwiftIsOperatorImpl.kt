/*
 * Implements the is type-check operator, which never resolves to an operator symbol and uses the
 * as cast precedence of its context.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalIsExpression
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftIsOperator
import com.jetbrains.swift.psi.impl.SwiftBinaryOperatorGenImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

abstract class SwiftIsOperatorImpl(node: ASTNode) : SwiftBinaryOperatorGenImpl(node), SwiftIsOperator {
  override fun resolveOperator(): SwiftOperatorSymbol? = null

  override fun getPrecedence(): SwiftOperatorPrecedence = SwiftOperatorUtils.getAsPrecedence(SwiftContext.of(this))

  /**
   * The unchecked cast throws ClassCastException if the base implementation returns any other kind
   * of logical expression.
   */
  override fun resolveContainingLogicalExpression(): SwiftLogicalIsExpression {
    return super.resolveContainingLogicalExpression() as SwiftLogicalIsExpression
  }
}
