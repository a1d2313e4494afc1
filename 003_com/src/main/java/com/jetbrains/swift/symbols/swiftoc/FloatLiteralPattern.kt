/*
 * Matches only a PSI leaf whose token type is an Objective-C float literal; a composite element
 * never matches, even if it wraps such a leaf.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes

internal object FloatLiteralPattern : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    return element is LeafPsiElement && element.getElementType() == OCTokenTypes.FLOAT_LITERAL
  }
}
