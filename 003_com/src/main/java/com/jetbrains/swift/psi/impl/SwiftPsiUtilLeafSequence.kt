/*
 * Steps from a PSI element to the leaf that SwiftPsiUtil.getNextLeaf returns, possibly null.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.psi.PsiElement

private object SwiftPsiUtilLeafSequence : Function1<PsiElement, PsiElement?> {
  override fun invoke(it: PsiElement): PsiElement? {
    return SwiftPsiUtil.getNextLeaf(it)
  }
}
