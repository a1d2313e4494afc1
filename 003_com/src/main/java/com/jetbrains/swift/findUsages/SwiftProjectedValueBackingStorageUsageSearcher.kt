/*
 * For a Swift variable whose declaration is wrapped, queues a search for the variable's
 * underscore-prefixed spelling. The search is limited to the variable's own file and to code
 * occurrences.
 */
package com.jetbrains.swift.findUsages

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration

class SwiftProjectedValueBackingStorageUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
    override fun processQuery(parameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
        val element = parameters.elementToSearch as? SwiftVariable ?: return
        // The nearest enclosing declaration is looked up without crossing a statement owner; if
        // none exists or it is not wrapped, nothing is searched.
        if (PsiTreeUtil.getParentOfType(element, SwiftVariableDeclaration::class.java, true, SwiftStatementOwner::class.java)?.isWrapped == true) {
            searchForUnderscore(parameters, element)
        }
    }

    private fun searchForUnderscore(parameters: ReferencesSearch.SearchParameters, element: PsiElement) {
        // Intersecting with the containing file keeps this search local even when the requested
        // scope is wider.
        val scope = parameters.effectiveSearchScope.intersectWith(LocalSearchScope(element.containingFile))
        // If the variable's text is foo, the queued word is _foo.
        parameters.optimizer.searchWord("_" + element.text, scope, UsageSearchContext.IN_CODE, true, element)
    }
}
