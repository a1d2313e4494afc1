/*
 * Gives a directive expression of unrecognized kind the SOFT type on every call, without
 * inspecting its contents.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftUnknownDirectiveExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftUnknownDirectiveExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftUnknownDirectiveExpression {
    override fun inferType(): SwiftType = SwiftType.SOFT
}
