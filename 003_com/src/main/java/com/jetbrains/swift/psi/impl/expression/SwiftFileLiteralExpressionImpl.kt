/*
 * A file literal expression whose type getType always reports as unknown, with no inference.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftFileLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType

internal abstract class SwiftFileLiteralExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftFileLiteralExpression {

  override fun getType(): SwiftType = SwiftType.UNKNOWN
}
