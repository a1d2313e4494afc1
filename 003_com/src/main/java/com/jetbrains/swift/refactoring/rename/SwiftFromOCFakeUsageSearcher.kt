/*
 * Answers reference searches for a SwiftFromOCFakePsiElement by searching the element it wraps in
 * the same effective scope and passing each hit to the consumer; other elements get no results
 * from here.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor

class SwiftFromOCFakeUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {

  override fun processQuery(queryParameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    val toSearch: PsiElement = queryParameters.elementToSearch
    if (toSearch is SwiftFromOCFakePsiElement) {
      ReferencesSearch.search(toSearch.element, queryParameters.effectiveSearchScope).forEach(consumer)
    }
  }
}
