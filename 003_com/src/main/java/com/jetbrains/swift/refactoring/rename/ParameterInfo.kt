/*
 * Ties a parameter symbol to its callable declaration and its position in that callable's
 * parameter list.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.symbols.SwiftParameterSymbol

class ParameterInfo(@JvmField val callable: SwiftCallableDeclaration<*>, @JvmField val symbol: SwiftParameterSymbol, @JvmField val parameterIndex: Int) {
  /**
   * False when no parameter is found at that index.
   */
  fun isExternalName(element: PsiElement) = SwiftRenameUtils.getParameter(callable, parameterIndex)?.externalNameIdentifier == element
}
