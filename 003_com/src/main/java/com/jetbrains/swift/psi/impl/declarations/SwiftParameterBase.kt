/*
 * Common parameter base. The escape kind is fixed to parameterDeclaration, subclasses must give
 * the name as a SwiftPattern, and inout and variadic status come from the type annotation's
 * element.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftEllipsisTypeElement
import com.jetbrains.swift.psi.SwiftInoutIsolatedTypeElement
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPattern

abstract class SwiftParameterBase(node: ASTNode) : SwiftVariableImpl(node), SwiftParameter {
  override fun getEscapeKind() = EscapeKind.parameterDeclaration

  abstract override fun getNameIdentifier(): SwiftPattern?

  override fun isInout(): Boolean = typeAnnotation?.typeElement?.let {it as? SwiftInoutIsolatedTypeElement}?.isInout ?: false

  /**
   * True only for a SwiftEllipsisTypeElement. No annotation gives false here, and inout is
   * likewise false unless the element is a SwiftInoutIsolatedTypeElement.
   */
  override fun isEllipsis(): Boolean = typeAnnotation?.typeElement is SwiftEllipsisTypeElement
}
