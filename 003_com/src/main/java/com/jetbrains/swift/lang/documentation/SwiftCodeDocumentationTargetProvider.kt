/*
 * Connects Swift PSI to the shared documentation target lookup: only SwiftPsiElement instances are
 * accepted, and each becomes a SwiftCodeDocumentationTarget with the original element as its
 * source.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.documentation.CidrDocumentationTarget
import com.jetbrains.cidr.lang.documentation.CidrDocumentationTargetProvider
import com.jetbrains.swift.psi.SwiftPsiElement

open class SwiftCodeDocumentationTargetProvider : CidrDocumentationTargetProvider() {

  override fun isSupportedElement(element: PsiElement): Boolean = element is SwiftPsiElement

  override fun createTarget(element: PsiElement, originalElement: PsiElement?): CidrDocumentationTarget =
    SwiftCodeDocumentationTarget(element, originalElement)

}
