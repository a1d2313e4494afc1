/*
 * Reports whether a PSI element matches the converter's integer-expression pattern.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement

internal object SignedIntegerExpressionPredicate : (PsiElement) -> Boolean {
  override fun invoke(p1: PsiElement): Boolean =
    SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.INT_EXPRESSION.accepts(p1)
}
