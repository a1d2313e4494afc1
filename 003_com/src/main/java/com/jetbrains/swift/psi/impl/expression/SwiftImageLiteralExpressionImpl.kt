/*
 * Implements the image literal expression, whose type is never inferred and is always reported as
 * UNKNOWN.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftImageLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftImageLiteralExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftImageLiteralExpression {
  override fun getType(): SwiftType = SwiftType.UNKNOWN
}
