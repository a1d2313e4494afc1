/*
 * Accepts an element matching PLUS_OR_MINUS_EXPRESSION or a tilde token; the combined pattern is
 * built anew on every call rather than cached.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes

internal object SignedIntegerPattern : (PsiElement) -> Boolean {

  override fun invoke(
    it: PsiElement
  ): Boolean = StandardPatterns.or(
      SwiftObjcSymbolsConverterImpl.OCMacroTypeParser.PLUS_OR_MINUS_EXPRESSION,
      PlatformPatterns.psiElement(OCTokenTypes.TILDE)
  ).accepts(it)

}
