/*
 * Holds one documentation lookup candidate: a name, an optional container, an entity type and
 * optional parameter types and generic names. The constructor is private, so the companion
 * factories are the only way to build one.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.intellij.psi.PsiElement
import com.intellij.util.SmartList
import com.jetbrains.cidr.documentation.search.LanguageEntityType

class XcodeDocumentationCandidateInfo private constructor(
  val name: String,
  val containerName: String?,
  val languageEntityType: LanguageEntityType,
  val parameterTypePsiElements: List<PsiElement>? = null,
  val genericAttributeNames: List<String>? = null) {

  companion object {

    @JvmStatic
    fun create(name: String, containerName: String?, docTokenType: LanguageEntityType) =
      XcodeDocumentationCandidateInfo(name, containerName, docTokenType)

    /**
     * Builds a one-element list holding a candidate with no container and no parameter or generic
     * data.
     */
    @JvmStatic
    fun candidateList(name: String, docTokenType: LanguageEntityType): List<XcodeDocumentationCandidateInfo> =
      SmartList(create(name, null, docTokenType))

    /**
     * Yields one candidate per container name, in iteration order, and every candidate shares the
     * same parameter and generic lists. An empty iterable gives an empty list, and a null entry
     * gives a candidate with no container.
     */
    @JvmStatic
    fun candidateList(name: String,
                      containerNames: Iterable<String?>,
                      docTokenType: LanguageEntityType,
                      parameterTypeNames: List<PsiElement>?,
                      genericAttributeNames: List<String>?) =
      containerNames.map { container ->
        XcodeDocumentationCandidateInfo(name, container, docTokenType, parameterTypeNames, genericAttributeNames)
      }
  }
}
