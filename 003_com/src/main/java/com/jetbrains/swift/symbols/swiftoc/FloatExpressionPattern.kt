/*
 * Adapts the FLOAT_EXPRESSION PSI pattern into a plain predicate function over elements.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement

internal object FloatExpressionPattern : (PsiElement) -> Boolean {

  override fun invoke(
    it: PsiElement
  ): Boolean = SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.FLOAT_EXPRESSION.accepts(it)

}
