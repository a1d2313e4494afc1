package com.jetbrains.swift.search.inheritor

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.search.OCDirectInheritorsSearch
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.symbols.symtable.OCGlobalProjectSymbolsCache
import com.jetbrains.swift.SwiftSupport
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache.getAllPossibleAliases
import com.jetbrains.swift.symbols.ocswift.OCSwiftSymbol

/**
 *  Looks for classes and protocols that are direct subclasses of the given Clang class in Swift code
 */
class OCSwiftDirectInheritorSearcher : QueryExecutorBase<OCClassSymbol, OCDirectInheritorsSearch.SearchParameters>() {
  /**
   * The search runs only when Swift support is enabled for the project; otherwise the consumer
   * receives nothing.
   */
  override fun processQuery(queryParameters: OCDirectInheritorsSearch.SearchParameters, consumer: Processor<in OCClassSymbol>) {
    val classSymbol: OCClassSymbol = queryParameters.symbol ?: return
    val project: Project = queryParameters.project
    if (!SwiftSupport.getInstance(project).isSwiftEnabled) return
    val symbolName: String = classSymbol.name
    val protocolsOnly = queryParameters.isProtocol
    val possibleSupertypeAliases = calculatePossibleAliases(classSymbol, project)
    // Swift supertypes are looked up by every alias under which the Clang type may appear in
    // Swift. An empty alias set means no lookups at all.
    for (superTypeAlias in possibleSupertypeAliases) {
      // stop as soon as the consumer asks to
      if (!OCGlobalProjectSymbolsCache.processSymbolsBySuperType(project, superTypeAlias) { symbol ->
        // if it's swift class we need to make an additional check: if it's superclass is equal to what we are looking for
        (symbol !is OCSwiftSymbol || symbol !is OCClassSymbol ||
            !isDirectInheritorOf(symbol, symbolName, protocolsOnly) || consumer.process(symbol))
      }) return
    }
  }

  /**
   * The match is against the Clang name passed in, not the alias that found the symbol. Protocol
   * searches check the protocol list; class searches compare only the direct superclass name.
   */
  private fun isDirectInheritorOf(symbol: OCClassSymbol, superTypeName: String, protocolsOnly: Boolean): Boolean {
    return if (protocolsOnly) symbol.protocolNames.contains(superTypeName) else superTypeName == symbol.superClassName

  }

  /**
   * Get the list of possible supertype aliases for the symbol that should be searched for.
   * @param symbol the symbol for which we are search for the children
   */
  private fun calculatePossibleAliases(symbol: OCClassSymbol, project: Project): MutableSet<String> {
    val possibleSuperTypeAliases = mutableSetOf<String>()
    //check if the class was renamed using "swift_name" attribute
    val swiftSymbolNameAttribute = symbol.getAttributeParameters("swift_name")?.trim('\"')
    // When `swift_name` is present, only aliases of that name are collected, so the "Protocol"
    // suffix variant is not added.
    if (swiftSymbolNameAttribute != null) {
      //the class was renamed in swift, so we should search only for the aliases of the new name
      possibleSuperTypeAliases.addAll(getAllPossibleAliases(swiftSymbolNameAttribute, project))
    }
    //the class hasn't been renamed, so take the class name as string and collect its aliases
    else {
      //class name by itself
      possibleSuperTypeAliases.addAll(getAllPossibleAliases(symbol.name, project))
      //if the symbol is a protocol by default "Protocol" suffix is being added the name of a ProtocolSymbol
      if (symbol is OCProtocolSymbol) {
        possibleSuperTypeAliases.addAll(getAllPossibleAliases(symbol.name + "Protocol", project))
      }
    }
    //remove the simple name of a symbol from aliases
    possibleSuperTypeAliases.remove(symbol.name)
    // Never contains the plain symbol name, even if `swift_name` or an alias equals it.
    return possibleSuperTypeAliases
  }
}
