/*
 * Lets extensions under the candidates helper extension point supply a platform name and a types
 * comparator. For each value, the companion asks the registered extensions in order and returns
 * the first non-null answer, or null.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface XcodeDocumentationCandidateBasedSearchHelper {
  val typesComparator: XcodeDocumentationTypesComparator?

  fun getPlatformName(psiElement: PsiElement): String?

  companion object {
    private val EP = ExtensionPointName.create<XcodeDocumentationCandidateBasedSearchHelper>("cidr.cocoa.documentation.search.candidates.helper")

    // Reads the extension list on each access and walks it lazily, so later extensions are not
    // queried once one answers.
    private val instances get() = EP.extensionList.asSequence()

    fun getPlatformName(psiElement: PsiElement) = instances.mapNotNull { it.getPlatformName(psiElement) }.firstOrNull()

    fun findTypesComparator() = instances.mapNotNull { it.typesComparator }.firstOrNull()
  }
}
