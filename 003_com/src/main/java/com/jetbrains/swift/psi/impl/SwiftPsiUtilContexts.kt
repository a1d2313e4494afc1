/*
 * Maps a PSI element to its context element via getContext, which may be null.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.psi.PsiElement

private object SwiftPsiUtilContexts : Function1<PsiElement, PsiElement?> {
  override fun invoke(it: PsiElement): PsiElement? {
    return it.getContext()
  }
}
