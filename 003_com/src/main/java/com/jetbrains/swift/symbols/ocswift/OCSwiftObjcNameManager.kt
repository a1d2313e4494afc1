/*
 * Works out the Objective-C names of Swift members and other lazily named symbols, and caches the
 * results per project. Both caches hold weak keys and soft values. Both are emptied whenever an
 * out-of-code-block change is published on the project's message bus. A member's name comes first
 * from an explicit source: a wrapped Objective-C declaration, an @objc value, or @objc on a
 * property accessor. Failing that, the search walks overridden super members until one gives a
 * non-implicit name.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.EmptyQuery
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcDelegateSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter
import kotlin.jvm.JvmStatic

@Service
class OCSwiftObjcNameManager(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): OCSwiftObjcNameManager = project.service()
  }

  /**
   * Holds getNameInfo results keyed by symbol; the caller's computer runs only when no entry is
   * present.
   */
  private val objcNameCache = ContainerUtil.createConcurrentWeakKeySoftValueMap<OCLazyNamedSymbol, OCSwiftObjcNameInfo>()
  private val membersCache = ContainerUtil.createConcurrentWeakKeySoftValueMap<SwiftMemberSymbol, OCSwiftObjcNameInfo>()

  init {
    // Clearing on each out-of-code-block change keeps cached names from outliving the code they
    // were computed from.
    project.messageBus.connect().subscribe(FileSymbolTablesCache.OUT_OF_CODE_BLOCK_TOPIC, PsiModificationTracker.Listener {
      clear()
    })
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : OCLazyNamedSymbol, I : OCSwiftObjcNameInfo> getNameInfo(symbol: T, computer: (T) -> I): I =
    objcNameCache.getOrPut(symbol) {
      computer(symbol)
    } as I

  private fun clear() {
    objcNameCache.clear()
    membersCache.clear()
  }

  /**
   * Each public query starts with an empty visited set.
   */
  fun inferMemberName(symbol: SwiftMemberSymbol): OCSwiftObjcNameInfo =
    inferMemberName(symbol, mutableSetOf())

  private fun inferMemberName(memberSymbol: SwiftMemberSymbol, seenSymbols: MutableSet<SwiftMemberSymbol>): OCSwiftObjcNameInfo =
    membersCache.getOrPut(memberSymbol) { doInferMemberName(seenSymbols, memberSymbol) }

  private fun doInferMemberName(seenSymbols: MutableSet<SwiftMemberSymbol>, symbol: SwiftMemberSymbol): OCSwiftObjcNameInfo {
    // A member already visited on this walk yields Implicit, which stops cycles among super
    // members from recursing forever.
    if (!seenSymbols.add(symbol)) return OCSwiftObjcNameInfo.Implicit
    getExplicitMemberName(symbol)?.let { return it }

    var result: OCSwiftObjcNameInfo? = null

    // Keep searching the super members until one of them has an explicit name
    (when (symbol) {
      is SwiftCallableSymbol -> SwiftHierarchySearch.getSuperMethods(symbol, project)
      is SwiftVariableSymbol -> SwiftHierarchySearch.getSuperProperties(symbol, project)
      else -> EmptyQuery()
    }).forEach { superSymbol ->
      inferMemberName(superSymbol, seenSymbols).let {
        if (!it.isImplicit) result = it
        // The Boolean tells the query whether to go on: it continues while super members are
        // implicit and stops at the first explicit name.
        it.isImplicit
      }
    }
    // A member with no super members, or with only implicit ones, stays implicit.
    return result ?: OCSwiftObjcNameInfo.Implicit
  }

  private fun getExplicitMemberName(symbol: SwiftMemberSymbol): OCSwiftObjcNameInfo? {
    when (symbol) {
      is SwiftObjcDelegateSymbol -> {
        // A member wrapping an Objective-C declaration takes its name from that declaration, and
        // its @objc attributes are not read.
        val delegate = symbol.rawDelegate
        return when (delegate) {
          is OCMethodSymbol -> {
            // The converter is run here only for the error parameter index, which is null when
            // there is no error import info.
            val errorImportInfo = SwiftObjcNameConverter.getInstance(project)
              .convertSymbol(delegate, OCResolveContext.forSymbol(delegate, project))
              .errorImportInfo
            SwiftMethodObjcName(delegate.name, delegate.selectors.mapNotNull { it.selectorName }, errorImportInfo?.index)
          }
          is OCPropertySymbol ->
            SwiftPropertyObjcName(delegate.name, listOf(delegate.getterName), listOf(delegate.setterName))
          else -> SwiftSimpleObjcName(delegate.name)
        }
      }
      else -> {}
    }

    val attribute = symbol.getObjcAttribute()
    val rawValue = attribute?.rawValue

    // An explicit @objc name on the getter or setter also makes the property name explicit
    if (symbol is SwiftVariableSymbol) {
      // An @objc value on either accessor makes the property explicit even if the property has no
      // @objc name.
      val isExplicitGetter = symbol.getModifierAttributes(SwiftModifierInfo.Modifier.GET).getAttribute("objc")?.rawValue != null
      val isExplicitSetter = symbol.getModifierAttributes(SwiftModifierInfo.Modifier.SET).getAttribute("objc")?.rawValue != null
      if (rawValue != null || isExplicitGetter || isExplicitSetter) {
        val realName = symbol.getObjcName(project) ?: symbol.name
        val getterName = OCSwiftBuildingService.getInstance().getModifierObjcName(symbol as SwiftModifierOwnerSymbol, project, SwiftModifierInfo.Modifier.GET)
        // Only the first setter name from the building service is used.
        val setterFullName = OCSwiftBuildingService.getInstance().getModifierObjcName(symbol as SwiftModifierOwnerSymbol, project, SwiftModifierInfo.Modifier.SET)[0]
        // Setter selectors need a trailing colon: setValue becomes setValue:, and setValue: is
        // kept as it is.
        val setterName = if (setterFullName.endsWith(':')) setterFullName else "$setterFullName:"

        return SwiftPropertyObjcName(realName, getterName, listOf(setterName), rawValue != null, isExplicitGetter, isExplicitSetter)
      }
    }

    // An @objc without a value, or no @objc at all, returns null, so the caller searches super
    // members.
    if (rawValue == null) return null

    // Callables keep the attribute's selector signature and the error parameter index, while other
    // members keep only the name.
    return when (symbol) {
      is SwiftCallableSymbol -> SwiftMethodObjcName(rawValue, attribute.objcSignature, OCSwiftBuildingService.getInstance().getErrorParameterIndex(symbol))
      else -> SwiftSimpleObjcName(rawValue)
    }
  }
}
