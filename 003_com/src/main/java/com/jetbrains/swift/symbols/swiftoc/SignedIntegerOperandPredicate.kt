/*
 * Lets the macro parser's INT_EXPRESSION pattern be passed where a plain (PsiElement) -> Boolean
 * is expected.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement

internal object SignedIntegerOperandPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    return SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.INT_EXPRESSION.accepts(element)
  }
}
