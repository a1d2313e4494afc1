/*
 * Works out, per Swift symbol, whether it is implicitly exposed to Objective-C and whether it is
 * an implicit Objective-C member type, keeping one result per symbol in a project-level cache. get
 * looks the symbol up and, on a miss, runs build. build tries the member-type check first and then
 * the Objective-C check. The member-type check walks class supertypes or resolves an extension's
 * base type. The Objective-C check works through the symbol's attributes, its containing type, its
 * module, and the ancestors it overrides. getIfPresent only reads the cache and never computes.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.intellij.util.Query
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSymbolDependentCache
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector

@Service
class SwiftAttributeCache(project: Project) {
  
  /**
   * Maps each symbol to one of the three shared results below; it also supplies the project
   * through the getter.
   */
  private val cache = SwiftSymbolDependentCache<SwiftSymbol, SwiftSymbolImplicitAttributes>(project)
  
  data class SwiftSymbolImplicitAttributes(val isImplicitObjc: Boolean, val isImplicitObjcMemberType: Boolean)
  
  /**
   * A member type counts as implicitly objc as well, so a true member-type flag never comes with a
   * false objc flag.
   */
  private val isImplicitObjcMemberType = SwiftSymbolImplicitAttributes(true, true)
  private val isImplicitObjc = SwiftSymbolImplicitAttributes(true, false)
  private val isNeither = SwiftSymbolImplicitAttributes(false, false)
  
  private val project: Project get() = cache.project
  
  fun get(symbol: SwiftSymbol): SwiftSymbolImplicitAttributes = cache.getOrPut(symbol) { build(symbol)
  }

  fun getIfPresent(symbol: SwiftSymbol): SwiftSymbolImplicitAttributes? = cache[symbol]

  /**
   * The member-type check comes first because its result already implies objc; reversing the order
   * would report such symbols as objc only.
   */
  private fun build(symbol: SwiftSymbol): SwiftSymbolImplicitAttributes = when {
    isImplicitObjcMemberType(symbol, project) -> isImplicitObjcMemberType
    isImplicitObjc(symbol, project) -> isImplicitObjc
    else -> isNeither
  }

  private fun isImplicitObjcMemberType(symbol: SwiftSymbol, project: Project): Boolean = when (symbol) {
    is SwiftClassSymbol -> anySuperClass(symbol, project, SwiftTypeSymbol::isExplicitObjcMemberType)
    is SwiftExtensionSymbol -> {
      // The extension's base type; when it cannot be resolved the result is false.
      val symbol = symbol.resolveBaseTypeSymbol()
      symbol != null && symbol.isObjcMemberType(project)
    }
    else -> false
  }

  /**
   * The processor returns false on a matching class, which stops the walk; a stopped walk returns
   * false, and the negation turns that into true.
   */
  private fun anySuperClass(cls: SwiftClassSymbol, project: Project, function: (SwiftTypeSymbol) -> Boolean): Boolean {
    val context = SwiftContext.of(cls, project)
    val walker = SwiftSuperTypesWalker.withRawTypes(context) { symbol, _ -> !function(symbol) }.onlyClasses()
    return !walker.walkExtensionsAndSuperTypes(cls, ResolveState.initial())
  }

  @Suppress("UnstableApiUsage")
  private fun isImplicitObjc(symbol: SwiftSymbol, project: Project): Boolean {
    if (symbol !is SwiftMemberSymbol) return false
    // Among type symbols only classes qualify, and only when they are NSObject itself or inherit
    // from it.
    if (symbol is SwiftTypeSymbol) {
      return symbol is SwiftClassSymbol && isInheritorOfNSObjectClass(symbol, project)
    }

    if (symbol.swiftAttributes.containsAttributeThatImpliesObjC) return true
    
    val containingTypeSymbol = symbol.containingTypeSymbol ?: return false

    // Members of types in a wrapped Objective-C module are objc regardless of the checks below.
    if (SwiftObjcModuleDetector.isInWrappedObjCModule(containingTypeSymbol, project)) {
      return true
    }

    // A member marked optional returns false here, before the containing-type and ancestor checks
    // can make it objc.
    if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) return false

    // Private members skip the containing-type rules but still reach the enum-case and ancestor
    // checks.
    if (!symbol.isPrivate) {
      if (containingTypeSymbol.isObjcMemberType(project)) return true

      if ((containingTypeSymbol is SwiftExtensionSymbol || containingTypeSymbol is SwiftProtocolSymbol)
          && containingTypeSymbol.isObjc(project)) return true
    }

    if (symbol is SwiftEnumCaseSymbol && containingTypeSymbol.swiftAttributes.objcAttribute != null) return true

    // Protocol members end here, without an ancestor search.
    if (containingTypeSymbol is SwiftProtocolSymbol) {
      return false
    }

    if (symbol is SwiftFunctionSymbol) {
      val result: Query<SwiftCallableSymbol> = SwiftMethodAncestorsSearch.search(symbol, project, false)
      // An ancestor counts when it is explicitly objc or is declared in an objc protocol.
      if (result.anyMatch { it.isExplicitObjc() || isInObjcProtocol(it) }) return true
    }

    if (symbol is SwiftVariableSymbol) {
      val result: Query<SwiftVariableSymbol> = SwiftVariableAncestorsSearch.search(symbol, project, false)
      if (result.anyMatch { it.isExplicitObjc() || isInObjcProtocol(it) }) return true
    }

    return false
  }
  
  /**
   * False when NSObject cannot be resolved in this context.
   */
  private fun isInheritorOfNSObjectClass(cls: SwiftTypeSymbol, project: Project): Boolean {
    val context = SwiftContext.of(cls, project)
    val nsObject = SwiftResolveUtil.findClass(SwiftCommonClassNames.nsObject, context)
            ?: return false
    return SwiftTypeUtil.checkInheritorOrSelf(nsObject, cls, context)
  }
  
  private fun isInObjcProtocol(member: SwiftMemberSymbol): Boolean {
    val containingType = member.containingTypeSymbol
    return containingType is SwiftProtocolSymbol && containingType.isObjc(member.project)
  }
  
  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftAttributeCache = project.service()
  }
}
