/*
 * Matches only leaf PSI elements whose token type is an integer literal, for use wherever a
 * predicate over PSI elements is expected.
 */
package com.jetbrains.swift.symbols

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes

private object IntPatternPredicate : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement) = element is LeafPsiElement && element.elementType == OCTokenTypes.INTEGER_LITERAL
}
