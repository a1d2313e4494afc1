/*
 * Image literal expressions always get SwiftType.UNKNOWN, so no concrete type comes from the
 * literal's contents.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftImageLiteralExpression
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftImageLiteralExpressionImpl(node: ASTNode) : SwiftExpressionImpl(node), SwiftImageLiteralExpression {
    override fun getType(): SwiftType {
        return SwiftType.UNKNOWN
    }
}
