/*
 * Finds bracket usages of Swift subscripts and of the Array and Dictionary types. processQuery
 * accepts either a subscript declaration or a type declaration whose symbol has one of those
 * qualified names. Both cases queue a case-sensitive word search for "[" in code, limited to Swift
 * files in the effective scope, with the declaration as target.
 */
package com.jetbrains.swift.findUsages

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration

class SwiftBracketUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
  override fun processQuery(parameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    val toSearch = parameters.elementToSearch
    if (toSearch is SwiftSubscriptDeclaration) {
      searchForBracket(parameters, toSearch)
    }
    else if (toSearch is SwiftTypeDeclaration) {
      // A type declaration with no symbol queues nothing.
      toSearch.swiftSymbol?.let { symbol ->
        val project = toSearch.project
        if (symbol.hasQualifiedName(SwiftCommonClassNames.swiftArray, project) ||
            symbol.hasQualifiedName(SwiftCommonClassNames.swiftDictionary, project)) {
          searchForBracket(parameters, toSearch)
        }
      }
    }
  }

  private fun searchForBracket(parameters: ReferencesSearch.SearchParameters, toSearch: PsiElement) {
    val scope = PsiSearchScopeUtil.restrictScopeTo(parameters.effectiveSearchScope, SwiftFileType.INSTANCE)
    parameters.optimizer.searchWord("[", scope, UsageSearchContext.IN_CODE.toShort(), true, toSearch)
  }
}
