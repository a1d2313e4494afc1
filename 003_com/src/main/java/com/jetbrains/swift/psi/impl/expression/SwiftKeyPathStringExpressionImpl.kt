/*
 * Types a key path string expression as the keyPathString class, whatever path it names, and
 * exposes its first reference-expression child as the path being referenced.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.SwiftKeyPathStringExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

abstract class SwiftKeyPathStringExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftKeyPathStringExpression {
  override fun getReferenceExpression(): SwiftReferenceExpression? =
    findChildByClass(SwiftReferenceExpression::class.java)

  /**
   * The result never depends on the referenced member, so it holds even when that member does not
   * resolve.
   */
  override fun inferType(): SwiftType {
    return SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.keyPathString, SwiftContext.of(this))
  }
}
