/*
 * Gives the Any type expression a protocol metatype over SwiftType.ANY, built anew on each call,
 * and always reports it as a metatype reference.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftAnyTypeExpression
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftAnyTypeExpressionImpl(node: ASTNode) : SwiftExpressionImpl(node), SwiftAnyTypeExpression {
    override fun getType(): SwiftProtocolMetaType {
        return SwiftProtocolMetaType(SwiftType.ANY)
    }

    override fun isMetaTypeReference(): Boolean {
        return true
    }
}
