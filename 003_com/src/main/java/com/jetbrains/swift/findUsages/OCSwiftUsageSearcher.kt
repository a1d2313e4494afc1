/*
 * Extends reference search for Swift declarations to their Objective-C names. processQuery
 * resolves the searched element to a Swift symbol, and getOCNames picks the Objective-C names it
 * may appear under. Each name is then queued on the search optimizer as a case-sensitive word
 * search outside Swift files, with the element as target. No references go to consumer directly;
 * the queued word searches produce them.
 */
package com.jetbrains.swift.findUsages

import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiReference
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil
import com.jetbrains.swift.psi.OCSwiftPsiElement
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameInfo
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameManager
import com.jetbrains.swift.symbols.ocswift.SwiftMethodObjcName
import com.jetbrains.swift.symbols.ocswift.SwiftPropertyObjcName
import com.jetbrains.swift.symbols.ocswift.SwiftSimpleObjcName

/**
 * The true argument makes the query run inside a read action.
 */
class OCSwiftUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
  override fun processQuery(parameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    val element = parameters.elementToSearch as? OCSwiftPsiElement ?: return
    val symbol = element.asSwiftSymbol() ?: return

    val project = parameters.project
    val ocNames = getOCNames(symbol, project)
    if (ocNames.isEmpty()) {
      return
    }

    // The scope is the effective search scope with Swift files removed.
    val scope = SwiftScopeUtil.excludeSwift(parameters.effectiveSearchScope)
    ocNames.forEach { name -> parameters.optimizer.searchWord(name, scope, UsageSearchContext.ANY.toShort(), true, element) }
  }

  private fun getOCNames(symbol: SwiftSymbol, project: Project): List<String> {
    // A subscript yields its short getter name and its setter name, with null names dropped.
    if (symbol is SwiftSubscriptSymbol)
      return symbol.getShortObjcName(project).let { shortObjcName ->
        listOfNotNull(shortObjcName, symbol.getObjcShortSetterName(project))
      }

    if (symbol is SwiftVariableSymbol || symbol is SwiftCallableSymbol) {
      // Without a containing file, no Objective-C name is inferred.
      if (symbol.containingFile == null) {
        return emptyList()
      }
      val objCName = OCSwiftObjcNameManager.getInstance(project).inferMemberName(symbol as SwiftMemberSymbol)
      // A method yields its first selector, or the short name when it has none. A property yields
      // its name plus the first getter and setter names. Implicit yields the short name.
      return when (objCName) {
        is SwiftMethodObjcName -> listOfNotNull(objCName.selectors.firstOrNull() ?: symbol.getShortObjcName(project))
        is SwiftSimpleObjcName -> listOf(objCName.name)
        is SwiftPropertyObjcName -> listOf(objCName.name, objCName.getter.first(), objCName.setter.first())
        OCSwiftObjcNameInfo.Implicit -> listOfNotNull(symbol.getShortObjcName(project))
      }
    }

    // Any other symbol kind falls back to its short Objective-C name, if it has one.
    return listOfNotNull(symbol.getShortObjcName(project))
  }
}
