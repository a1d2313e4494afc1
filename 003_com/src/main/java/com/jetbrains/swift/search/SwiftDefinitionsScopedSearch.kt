/*
 * Serves definitions-scoped searches for Swift. It finds the inheritors of the searched element
 * within the given scope, sorts them for the project, and passes them one by one to the consumer,
 * all inside a read action.
 */
package com.jetbrains.swift.search

import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.util.Processor
import com.intellij.util.QueryExecutor

class SwiftDefinitionsScopedSearch : QueryExecutor<PsiElement, DefinitionsScopedSearch.SearchParameters> {
    override fun execute(params: DefinitionsScopedSearch.SearchParameters,
                         consumer: Processor<in PsiElement>): Boolean = runReadAction {

        val search = SwiftHierarchySearch.searchInheritors(params.element, params.scope)
        val sorted = search.locateSorted(params.project)
        // Stops at the first element the consumer rejects and returns false, which ends the
        // search.
        return@runReadAction sorted.all { consumer.process(it) }
    }
}
