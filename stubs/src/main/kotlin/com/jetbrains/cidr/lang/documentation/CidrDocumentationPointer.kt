// Stand-in for the C-family engine: a pointer to a documentation target, kept as smart pointers to its elements; the
// target is made again from them by the subclass.
package com.jetbrains.cidr.lang.documentation

import com.intellij.model.Pointer
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

abstract class CidrDocumentationPointer<T : CidrDocumentationTarget>(
  private val targetPointer: SmartPsiElementPointer<out PsiElement>,
  private val sourcePointer: SmartPsiElementPointer<out PsiElement>?,
) : Pointer<T> {
  abstract fun createTarget(targetElement: PsiElement, sourceElement: PsiElement?): T

  override fun dereference(): T? = targetPointer.element?.let { createTarget(it, sourcePointer?.element) }
}
