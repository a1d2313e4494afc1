/*
 * The colon of a ternary conditional, handled as a binary operator. It never resolves to an
 * operator declaration, narrows its containing logical expression to the ternary form, and always
 * reports the ternary precedence for its context.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftColonOperator
import com.jetbrains.swift.psi.impl.SwiftBinaryOperatorGenImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

internal abstract class SwiftColonOperatorImpl(node: ASTNode) : SwiftBinaryOperatorGenImpl(node), SwiftColonOperator {
  override fun resolveOperator(): SwiftOperatorSymbol? = null

  /**
   * The inherited result is cast, so a non-ternary logical parent throws ClassCastException.
   */
  override fun resolveContainingLogicalExpression(): SwiftLogicalTernaryExpression =
    super.resolveContainingLogicalExpression() as SwiftLogicalTernaryExpression

  override fun getPrecedence(): SwiftOperatorPrecedence = SwiftOperatorUtils.getTernaryPrecedence(SwiftContext.of(this))
}
