/*
 * Predicate for the prefix that may come before an integer operand in a macro value.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes

internal object SignedIntegerPrefixPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    // A sign or a tilde token is accepted here, while the float prefix predicate accepts only a
    // sign.
    return StandardPatterns.or(SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.PLUS_OR_MINUS_EXPRESSION,
                               PlatformPatterns.psiElement(OCTokenTypes.TILDE)).accepts(element)
  }
}
