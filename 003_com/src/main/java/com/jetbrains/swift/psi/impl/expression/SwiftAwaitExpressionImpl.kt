/*
 * An await expression's inferred type is the type of its inner expression. It is UNKNOWN when that
 * expression is missing or has a null type.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftAwaitExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftAwaitExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftAwaitExpression {
    override fun inferType(): SwiftType = this.expression?.type ?: SwiftType.UNKNOWN
}
