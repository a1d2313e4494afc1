/*
 * Predicate that is true only for elements whose text contains no newline character.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.psi.PsiElement

private object SwiftPsiUtilPrevLeafSequenceOnSameLine : Function1<PsiElement, Boolean> {
  override fun invoke(e: PsiElement): Boolean {
    return !e.textContains('\n')//don't cross the lines
  }
}
