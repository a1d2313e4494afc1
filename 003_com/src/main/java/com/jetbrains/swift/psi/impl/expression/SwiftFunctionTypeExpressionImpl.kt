/*
 * Implements an expression that names a function type rather than holding a value, so it counts as
 * a metatype reference and its type is the metatype of the function type held by its function type
 * element.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionTypeExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence

/**
 * An expression which does not contain a value itself, but denotes a function type instead.
 */
abstract class SwiftFunctionTypeExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftFunctionTypeExpression {

  override fun replaceWithExpression(replacement: SwiftExpression) = SwiftPsiUtil.replaceWithExpression(this, replacement)
  override fun isStatement(): Boolean = SwiftPsiImplUtil.isStatement(this)
  override fun isMetaTypeReference(): Boolean = true

  /**
   * The type is built from functionTypeElement.type and wrapped by the factory as an
   * implementation metatype, which fits isMetaTypeReference returning true.
   */
  override fun inferType(): SwiftType =
      SwiftTypeFactory.getInstance().createImplementationMetaType(functionTypeElement.type)

  /**
   * Precedence is the function arrow's precedence as seen from this element's context.
   */
  override fun getPrecedence(): SwiftOperatorPrecedence =
      SwiftOperatorUtils.getFunctionArrowPrecedence(SwiftContext.of(this))
}
