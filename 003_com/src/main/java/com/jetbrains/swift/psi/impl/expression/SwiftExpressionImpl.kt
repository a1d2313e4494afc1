/*
 * Default behaviour for Swift expressions: not mutable, not a metatype reference, and a type
 * obtained from symbolsManager with inferType as the computation. A subclass must override getType
 * or inferType. Otherwise the first type request throws UnsupportedOperationException naming the
 * concrete class. Resolving a child logical expression and replacing the expression are both
 * handed to SwiftPsiUtil.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl
import com.jetbrains.swift.psi.types.SwiftType

internal abstract class SwiftExpressionImpl(node: ASTNode) : SwiftStatementGenImpl(node), SwiftExpression {
  override fun isMutable(): Boolean = false

  override fun isMetaTypeReference(): Boolean = false

  override fun getType(): SwiftType = symbolsManager.getType(this) { it.inferType() }

  /**
   * Computes the type of the expression; subclasses override either this or [type].
   */
  protected open fun inferType(): SwiftType {
    throw UnsupportedOperationException("Implement either getType() or inferType() in ${javaClass.canonicalName}")
  }

  override fun resolveAsChildLogicalExpression(): SwiftLogicalExpression? = SwiftPsiUtil.resolveAsChildLogicalExpression(this)

  override fun replaceWithExpression(replacement: SwiftExpression): SwiftExpression =
    SwiftPsiUtil.replaceWithExpression(this, replacement)
}
