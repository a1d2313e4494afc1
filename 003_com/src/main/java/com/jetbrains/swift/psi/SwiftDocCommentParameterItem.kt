/*
 * Declares a Swift PSI element that exposes a documentation-comment parameter's reference
 * expression.
 */
package com.jetbrains.swift.psi

interface SwiftDocCommentParameterItem : SwiftPsiElement {
  val referenceExpression: SwiftReferenceExpression
}
