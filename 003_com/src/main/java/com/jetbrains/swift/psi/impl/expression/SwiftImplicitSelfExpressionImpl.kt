/*
 * Infers the type of an implicit self expression, which inside a key path expression is the
 * metatype of the key path's expected root.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftImplicitSelfExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.inferContainingKeyPathExpectedRoots
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

abstract class SwiftImplicitSelfExpressionImpl(node: ASTNode) : SwiftImplicitMemberExpressionImpl(node), SwiftImplicitSelfExpression {
  override fun inferType(): SwiftType {
    if (SwiftPsiUtil.getContainingKeyPathExpression(this) != null) {
      // The inferred roots must contain exactly one entry that converts to a class type; an empty
      // list, several roots or a non-class root all yield UNKNOWN.
      val expectedType = this.inferContainingKeyPathExpectedRoots(false)
                             .singleOrNull()
                             ?.asSwiftClassType()
                         ?: return SwiftType.UNKNOWN
      return SwiftTypeFactory.getInstance().createImplementationMetaType(expectedType)
    }
    // Outside a key path, typing follows the implicit member expression rules.
    return super.inferType()
  }
}
