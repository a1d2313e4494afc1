/*
 * Models an expression that names the Any type. Its type is always a protocol metatype built over
 * SwiftType.ANY, and it always counts as a metatype reference.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftAnyTypeExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

abstract class SwiftAnyTypeExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftAnyTypeExpression {
    override fun getType(): SwiftProtocolMetaType = SwiftTypeFactory.getInstance().createProtocolMetaType(SwiftType.ANY)

    override fun isMetaTypeReference() = true
}
