/*
 * Matches only a PSI leaf whose token type is an Objective-C integer literal; a composite element
 * never matches, even if it wraps such a leaf.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes

internal object IntegerLiteralPattern : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    return element is LeafPsiElement && element.getElementType() == OCTokenTypes.INTEGER_LITERAL
  }
}
