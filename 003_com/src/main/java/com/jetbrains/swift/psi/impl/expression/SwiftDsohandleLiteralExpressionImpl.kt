/*
 * Types a dsohandle literal as the class type named by
 * SwiftCommonClassNames.swiftUnsafeRawPointer. The type is created in this element's context and
 * supplied through inferType rather than by overriding getType.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.SwiftDsohandleLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

internal abstract class SwiftDsohandleLiteralExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftDsohandleLiteralExpression {
  override fun inferType(): SwiftType {
    return SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftUnsafeRawPointer, SwiftContext.of(this))
  }
}
