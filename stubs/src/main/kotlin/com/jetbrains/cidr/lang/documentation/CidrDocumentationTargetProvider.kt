// Stand-in for the C-family engine: the documentation target provider of a C-family language: a target for the
// elements the subclass supports.
package com.jetbrains.cidr.lang.documentation

import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.PsiElement

abstract class CidrDocumentationTargetProvider : PsiDocumentationTargetProvider {
  abstract fun isSupportedElement(element: PsiElement): Boolean

  abstract fun createTarget(element: PsiElement, originalElement: PsiElement?): CidrDocumentationTarget

  override fun documentationTarget(element: PsiElement, originalElement: PsiElement?): DocumentationTarget? =
    if (isSupportedElement(element)) createTarget(element, originalElement) else null
}
