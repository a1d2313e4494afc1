/*
 * Lets the macro parser's FLOAT_EXPRESSION pattern be passed where a plain (PsiElement) -> Boolean
 * is expected.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement

internal object SignedFloatOperandPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    return SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.FLOAT_EXPRESSION.accepts(element)
  }
}
