/*
 * Answers reference searches, inside a read action, only for SwiftObjcNameFakePsiElement. It
 * searches references to the wrapped element within the query's effective scope narrowed to
 * Objective-C files, keeps those the element's rename type accepts through shouldProcess, and
 * hands each one to the consumer.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiReference
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCFileType

/**
 * Search for the references that related to the element which should be renamed
 */
class SwiftObjcNameUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
  override fun processQuery(queryParameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {

    val elementToRename = queryParameters.elementToSearch
    // Any other element returns without producing results.
    if (elementToRename !is SwiftObjcNameFakePsiElement) return

    val renameType = elementToRename.renameType
    val scope = PsiSearchScopeUtil.restrictScopeTo(queryParameters.effectiveSearchScope, OCFileType.INSTANCE)

    val selector = elementToRename.element
    var references = ReferencesSearch.search(selector, scope).filtering { renameType.shouldProcess(it.element) }
    references.forEach({ consumer.process(it) })
  }
}
