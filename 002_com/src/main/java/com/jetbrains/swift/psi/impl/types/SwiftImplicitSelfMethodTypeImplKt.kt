/*
 * Decides whether a reference is in a static context by walking up PSI contexts to the nearest
 * control-flow owner. It returns false if the chain ends before reaching one.
 */
@file:JvmName("SwiftImplicitSelfMethodTypeImplKt")

package com.jetbrains.swift.psi.impl.types

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration

internal fun SwiftReferenceExpression.isInStaticContext(): Boolean {
  var where: PsiElement = this
  while (where !is SwiftControlFlowOwner) {
    where = where.context ?: return false
    // A property declared directly inside a type settles the answer at once from its static
    // attribute.
    if (where is SwiftVariableDeclaration && where.context is SwiftTypeDeclaration) return where.attributes.isStatic
  }
  return where is PsiFile || (where as? SwiftAttributesHolder)?.attributes?.isStatic == true
}
