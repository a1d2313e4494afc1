/*
 * Answers reference searches for the fake Swift-name element by searching its underlying element
 * instead. That search is limited to Swift files within the effective scope, and every hit goes to
 * the consumer. Requests for any other element produce nothing. The true argument makes the query
 * run inside a read action.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiReference
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.swift.lang.parser.SwiftFileType

class OCSwiftNameUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
  override fun processQuery(queryParameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    val toSearch = queryParameters.elementToSearch
    if (toSearch is OCSwiftNameFakePsiElement) {
      var scope = queryParameters.effectiveSearchScope
      scope = PsiSearchScopeUtil.restrictScopeTo(scope, SwiftFileType.INSTANCE)
      ReferencesSearch.search(toSearch.element, scope).forEach(consumer)
    }
  }
}
