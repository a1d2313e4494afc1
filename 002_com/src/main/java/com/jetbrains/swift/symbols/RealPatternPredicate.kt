/*
 * Matches only leaf PSI elements whose token type is a floating-point literal; any other element,
 * including composite ones, is rejected.
 */
package com.jetbrains.swift.symbols

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes

private object RealPatternPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement) = element is LeafPsiElement && element.elementType == OCTokenTypes.FLOAT_LITERAL
}
