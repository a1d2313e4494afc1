/*
 * A color literal expression whose type getType always reports as unknown, without any type
 * inference.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftColorLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType

internal abstract class SwiftColorLiteralExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftColorLiteralExpression {

  override fun getType(): SwiftType = SwiftType.UNKNOWN
}
