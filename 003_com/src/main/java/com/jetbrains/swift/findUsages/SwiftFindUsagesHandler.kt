package com.jetbrains.swift.findUsages

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.psi.PsiElement

/**
 * @param psiElement Search target
 * @param secondaryElements Additional search targets
 */
class SwiftFindUsagesHandler(psiElement: PsiElement, private val secondaryElements: List<PsiElement>) :
  FindUsagesHandler(psiElement) {

  /**
   * Secondary targets are searched together with the primary element.
   */
  override fun getSecondaryElements(): Array<PsiElement> = secondaryElements.toTypedArray()
}
