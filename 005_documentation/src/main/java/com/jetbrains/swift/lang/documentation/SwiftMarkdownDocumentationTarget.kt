/*
 * Documentation target for a Swift element. It renders through SwiftMarkdownDocumentationProvider
 * and can be rebuilt from smart pointers.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.createSmartPointer
import com.jetbrains.cidr.lang.documentation.CidrDocumentationPointer
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider
import com.jetbrains.cidr.lang.documentation.CidrDocumentationTarget

class SwiftMarkdownDocumentationTarget(
  targetElement: PsiElement,
  sourceElement: PsiElement?
) : SwiftCodeDocumentationTarget(targetElement, sourceElement) {
  /**
   * A new provider instance is created on every call.
   */
  override fun getOldDocumentationProvider(): CidrDocumentationProvider = SwiftMarkdownDocumentationProvider()

  /**
   * Smart pointers keep the target and source elements reachable across PSI changes. When the
   * pointer is resolved, createTarget builds a target of this same class, so the markdown
   * rendering is kept. A null source element stays null.
   */
  override fun createPointer(): Pointer<out DocumentationTarget> {
    val targetPtr = targetElement.createSmartPointer()
    val originalPtr = sourceElement?.createSmartPointer()
    return object : CidrDocumentationPointer<CidrDocumentationTarget>(targetPtr, originalPtr) {
      override fun createTarget(targetElement: PsiElement, sourceElement: PsiElement?): CidrDocumentationTarget {
        return SwiftMarkdownDocumentationTarget(targetElement, sourceElement)
      }
    }
  }
}
