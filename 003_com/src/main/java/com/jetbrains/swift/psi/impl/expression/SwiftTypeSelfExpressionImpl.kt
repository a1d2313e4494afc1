/*
 * Types a Self-type expression as a metatype, with isMetaTypeReference always true. inferType asks
 * the resolve service for the member symbol enclosing the expression, wraps it as a Self type and
 * then an implementation metatype, and falls back to UNKNOWN when no enclosing member is found.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.psi.SwiftTypeSelfExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

open class SwiftTypeSelfExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftTypeSelfExpression {
    override fun isMetaTypeReference() = true

    /**
     * The with-block makes the factory the receiver, hence the qualified this for both project and
     * element.
     */
    override fun inferType(): SwiftType =
        with(SwiftTypeFactory.getInstance()) {
            SwiftResolveService.getInstance(this@SwiftTypeSelfExpressionImpl.project)
                .getContainingMemberSymbol(this@SwiftTypeSelfExpressionImpl)
                ?.let { type -> createImplementationMetaType(createSelfType(type, false)) } ?: SwiftType.UNKNOWN
        }
}
