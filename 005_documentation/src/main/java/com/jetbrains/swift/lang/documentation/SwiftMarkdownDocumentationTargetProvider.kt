/*
 * Target provider that wraps each requested element, together with its original element, in a
 * SwiftMarkdownDocumentationTarget so that Swift docs render through appendDocDescription.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.documentation.CidrDocumentationTarget

class SwiftMarkdownDocumentationTargetProvider : SwiftCodeDocumentationTargetProvider() {
  override fun createTarget(element: PsiElement, originalElement: PsiElement?): CidrDocumentationTarget {
    return SwiftMarkdownDocumentationTarget(element, originalElement)
  }
}
