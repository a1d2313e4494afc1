/*
 * Wraps the PLUS_OR_MINUS_EXPRESSION pattern from OCMacroTypeParser as a plain function over PSI
 * elements.
 */
package com.jetbrains.swift.symbols

import com.intellij.psi.PsiElement

private object SignedFloatExpressionPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement) = SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.PLUS_OR_MINUS_EXPRESSION.accepts(element)
}
