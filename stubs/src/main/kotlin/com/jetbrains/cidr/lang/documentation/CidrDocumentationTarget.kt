// Stand-in for the C-family engine: the documentation target of an element of a C-family language: its documentation is
// what the language's (older) documentation provider generates for it, as HTML; its presentation the element's name.
package com.jetbrains.cidr.lang.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

abstract class CidrDocumentationTarget(val targetElement: PsiElement, val sourceElement: PsiElement?) : DocumentationTarget {
  abstract fun getOldDocumentationProvider(): CidrDocumentationProvider

  override fun computePresentation(): TargetPresentation {
    val name = (targetElement as? PsiNamedElement)?.name ?: targetElement.text
    return object : TargetPresentation {
      override fun getPresentableText(): String = name
    }
  }

  override fun computeDocumentation(): String? =
    getOldDocumentationProvider().generateDocInner(targetElement, sourceElement)?.let { "<html><body>$it</body></html>" }
}
