package com.jetbrains.cidr.documentation.search.candidates

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.documentation.search.SourceLanguage

/**
 * Compares the type of an element of the project with a type text read from the Xcode documentation, so that
 * overloads in the documentation can be told apart by their parameter types.
 */
abstract class XcodeDocumentationTypesComparator {
  abstract fun isTypesEqual(appCodePsiElement: PsiElement, xcodeDocumentationTypeText: String,
                            xcodeDocumentationLanguage: SourceLanguage, resolveTypes: Boolean): Boolean
}
