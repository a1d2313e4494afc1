/*
 * Extends reference searches for a Swift initializer with word searches for the type names it can
 * be called through. It resolves the element to an initializer symbol and finds its containing
 * type. It then queues every alias of that type's name, and of each inheritor's name, on the
 * search optimizer, limited to Swift files. The consumer is never called directly; references come
 * only from the queued words.
 */
package com.jetbrains.swift.findUsages

import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.nonExtension
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.search.inheritor.SwiftTypeInheritorsSearch
import com.jetbrains.swift.symbols.SwiftInitializerSymbol

/**
 * Finds initializer usages by searching Swift files for the name (and all its aliases)
 * of the containing type and of every type inheriting from it.
 */
class SwiftInitializerUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
    override fun processQuery(
        parameters: ReferencesSearch.SearchParameters,
        consumer: Processor<in PsiReference>
    ) {
        val element = parameters.elementToSearch
        // Any element that does not resolve to an initializer symbol ends the search with nothing
        // queued.
        val symbol = element.asSwiftSymbol() as? SwiftInitializerSymbol ?: return
        // The containing type passes through unwrapExtension and nonExtension before its name is
        // taken; if any step yields null, nothing is searched.
        val containingTypeSymbol = symbol.containingTypeSymbol?.unwrapExtension()?.nonExtension() ?: return
        val name = containingTypeSymbol.name
        // Restricting to the Swift file type keeps these word searches out of other languages'
        // files.
        val scope = PsiSearchScopeUtil.restrictScopeTo(parameters.effectiveSearchScope, SwiftFileType.INSTANCE)
        searchAllAliases(parameters, name, scope, parameters.elementToSearch)

        // Inheritor names are searched too, so calls written with an inheriting type's name are
        // also found.
        for (s in SwiftTypeInheritorsSearch.search(SwiftTypeInheritorsSearch.getParametersForAllInheritors(containingTypeSymbol, scope, parameters.project))) {
            searchAllAliases(parameters, s.name, scope, parameters.elementToSearch)
        }
    }

    /**
     * Each alias is queued as a case-sensitive in-code word, with the original element as the
     * target that candidate references are checked against.
     */
    private fun searchAllAliases(parameters: ReferencesSearch.SearchParameters, name: String, scope: SearchScope, element: PsiElement) {
        for (alias in SwiftGlobalProjectSymbolsCache.getAllPossibleAliases(name, element.project)) {
            parameters.optimizer.searchWord(alias, scope, UsageSearchContext.IN_CODE, true, element)
        }
    }
}
