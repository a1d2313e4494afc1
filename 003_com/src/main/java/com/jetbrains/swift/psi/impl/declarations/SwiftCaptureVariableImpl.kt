/*
 * Models a closure capture-list variable. Its name comes from a CAPTURE_IDENTIFIER token rather
 * than a general identifier, and its captured expression comes from the inherited initializer.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftCaptureVariable
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier
import com.jetbrains.swift.psi.SwiftExpression

abstract class SwiftCaptureVariableImpl(node: ASTNode) : SwiftVariableImpl(node), SwiftCaptureVariable {
  override fun getDeclarationSpecifier(): SwiftDeclarationSpecifier? = findChildByClass(SwiftDeclarationSpecifier::class.java)

  override fun getNameIdentifier(): PsiElement? = findChildByType(SwiftParserTypes.CAPTURE_IDENTIFIER)

  /**
   * The expression read through the initializer may itself be null.
   */
  override fun getExpression(): SwiftExpression? = initializer.expression
}
