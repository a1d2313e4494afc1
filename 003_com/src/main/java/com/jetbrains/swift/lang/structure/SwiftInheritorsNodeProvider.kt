/*
 * Supplies inherited-member nodes for a Swift type in the structure view. provideNodes walks every
 * supertype of the node's type and passes each raw member through an ElementFilter. It wraps the
 * accepted members as inherited elements and orders them by source offset. The filter is seeded
 * with the node's own children, so the type's own members are already recorded before any
 * inherited one is checked. Members not accessible from the type's file are dropped.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.util.InheritedMembersNodeProvider
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContextFile
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeinitializerSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

class SwiftInheritorsNodeProvider : InheritedMembersNodeProvider<TreeElement>() {
  override fun getShortcut(): Array<Shortcut> {
    // Reuses whatever shortcuts the active keymap binds to the FileStructurePopup action.
    return KeymapUtil.getActiveKeymapShortcuts("FileStructurePopup").shortcuts
  }

  override fun provideNodes(node: TreeElement): Collection<TreeElement> {
    if (node !is SwiftStructureViewElementBase) {
      return emptyList()
    }


    val nodeSymbol = node.symbol as? SwiftTypeSymbol ?: return emptyList()

    val filter = ElementFilter(node)
    val result: MutableList<TreeElement> = mutableListOf()

    val project = node.project
    val place = SwiftPlace.of(nodeSymbol, project)
    // Each supertype gets its own processor, but all of them share one filter and one result list,
    // so deduplication spans the whole hierarchy.
    SwiftHierarchySearch.getAllSuperDeclarations(nodeSymbol, project).forEach(Processor<SwiftTypeSymbol> { symbol ->
      val processor = SwiftSymbolProcessor.create(null, place, SwiftDeclarationKind.ALL) { memberSymbol: SwiftMemberSymbol ->
        if (filter.add(memberSymbol)) {
          result.add(SwiftStructureViewInheritedElement(memberSymbol, project))
        }

        // Returning true keeps member processing going, whether or not the member was accepted.
        true
      }

      symbol.processRawMembers(processor, ResolveState.initial())
    })

    if (result.size > 1) {
      // The cast holds because only SwiftStructureViewInheritedElement instances are added above.
      // sortBy is stable, so members at equal offsets keep their discovery order.
      result.sortBy {
        (it as SwiftStructureViewInheritedElement).symbol.offset
      }
    }

    return result
  }

  private class ElementFilter(element: SwiftStructureViewElementBase) {
    private var hasDeinit = false
    private val types: MutableMap<String, MutableList<SwiftMemberSymbol>> = LinkedHashMap()
    private val vars: MutableMap<String, MutableList<SwiftMemberSymbol>> = LinkedHashMap()
    private val functions: MutableMap<String, MutableList<SwiftMemberSymbol>> = LinkedHashMap()
    private val project: Project
    private val accessControlContext: SwiftAccessControlContext

    fun add(symbol: SwiftSymbol): Boolean {
      if (symbol !is SwiftMemberSymbol) {
        return false
      }
      if (!accessControlContext.canAccess(symbol, false)) {
        return false
      }

      // Enum cases bypass name tracking, so every accessible case is accepted, even one with a
      // repeated name.
      if (symbol is SwiftEnumCaseSymbol) {
        return true
      }

      // Only the first deinitializer seen is kept. Because the node's own children are added
      // first, a deinit among them hides all inherited ones.
      if (symbol is SwiftDeinitializerSymbol) {
        if (hasDeinit) {
          return false
        }
        hasDeinit = true
        return true
      }

      val map: MutableMap<String, MutableList<SwiftMemberSymbol>>
      map = when {
        symbol is SwiftCallableSymbol -> functions
        symbol is SwiftVariableSymbol -> vars
        symbol is SwiftTypeSymbol -> types
        else -> {
          OCLog.LOG.error("unsupported child: " + symbol.declarationKind)
          return false
        }
      }

      // Members are grouped by kind and then by name, so a function and a property with the same
      // name never block each other.
      val symbols = map.computeIfAbsent(symbol.name) { mutableListOf() }

      if (!containImplementorOf(symbols, symbol)) {
        symbols.add(symbol)
        return true
      }

      return false
    }

    private fun containImplementorOf(list: List<SwiftMemberSymbol>,
                                     symbol: SwiftMemberSymbol): Boolean {
      val baseClass = symbol.containingTypeSymbol ?: return false

      val implementor = list.firstOrNull {
        // An entry covers the candidate only if it belongs to a different type and
        // checkDirectInheriting(symbol, entry) holds. Entries from the candidate's own type never
        // block it, so several same-named members of one type are all kept.
        baseClass !== it.containingTypeSymbol &&
        SwiftInheritanceService.getInstance(SwiftContext.of(it, project)).checkDirectInheriting(symbol, it)
      }

      return implementor != null
    }

    init {
      // This block runs after the property initializers above, so the maps and hasDeinit exist
      // when add is called for the children. The element must have a symbol with a containing
      // file, or the !! operators throw.
      project = element.project
      val containingPsiFile = element.symbol!!.getContainingPsiFile(project)
      accessControlContext = SwiftAccessControlContextFile(containingPsiFile!!)
      element.children
          .asSequence()
          .filterIsInstance<SwiftStructureViewElementBase>()
          .mapNotNull {
            it.symbol
          }
          .forEach(::add)
    }
  }
}
