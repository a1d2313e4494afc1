/*
 * Specializes the binary-operator node for the as operator. It resolves to no operator symbol,
 * narrows the containing logical expression to SwiftLogicalAsExpression, and takes its precedence
 * from SwiftOperatorUtils in this element's context.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalAsExpression
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftAsOperator
import com.jetbrains.swift.psi.impl.SwiftBinaryOperatorGenImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

abstract class SwiftAsOperatorImpl(node: ASTNode) : SwiftBinaryOperatorGenImpl(node), SwiftAsOperator {
    override fun resolveOperator(): SwiftOperatorSymbol? = null

    /**
     * The cast throws if the superclass returns any other kind of logical expression.
     */
    override fun resolveContainingLogicalExpression(): SwiftLogicalAsExpression = super.resolveContainingLogicalExpression() as SwiftLogicalAsExpression

    override fun getPrecedence(): SwiftOperatorPrecedence = SwiftOperatorUtils.getAsPrecedence(SwiftContext.of(this))
}
