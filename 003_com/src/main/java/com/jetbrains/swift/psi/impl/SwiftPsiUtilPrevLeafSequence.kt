/*
 * Steps from a PSI element to the leaf that SwiftPsiUtil.getPrevLeaf returns, possibly null.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.psi.PsiElement

private object SwiftPsiUtilPrevLeafSequence : Function1<PsiElement, PsiElement?> {
  override fun invoke(it: PsiElement): PsiElement? {
    return SwiftPsiUtil.getPrevLeaf(it)
  }
}
