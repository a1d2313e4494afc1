/*
 * Adapts the PLUS_OR_MINUS_EXPRESSION PSI pattern into a plain predicate function over elements.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement

internal object SignedFloatPattern : (PsiElement) -> Boolean {

  override fun invoke(
    it: PsiElement
  ): Boolean = SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.PLUS_OR_MINUS_EXPRESSION.accepts(it)

}
