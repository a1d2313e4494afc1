/*
 * Lets the macro parser's PLUS_OR_MINUS_EXPRESSION pattern be passed where a plain (PsiElement) ->
 * Boolean is expected.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement

internal object SignedFloatPrefixPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    return SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.PLUS_OR_MINUS_EXPRESSION.accepts(element)
  }
}
