/*
 * Collects call-hierarchy nodes keyed by PSI element, so repeated hits on the same element merge
 * into one descriptor with a usage count. addNodeDescriptor either updates an existing node or
 * creates one through PolyglotCallStructure. For a new node it also records possible inheritors of
 * non-initializer member symbols, and notes the call whose closure contains the caller. getNodes
 * returns what has been gathered, and handlePossibleInheritors turns a descriptor's inheritor
 * symbols into fresh descriptors.
 */
package com.jetbrains.swift.lang.hierarchy.call

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallHierarchyNodeDescriptor
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallStructure
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftCallHierarchyNodeAggregator {

  /**
   * Holds one descriptor per element, and all later hits on that element update it.
   */
  val nodes = mutableMapOf<PsiElement, PolyglotCallHierarchyNodeDescriptor>()

  fun addNodeDescriptor(
    element: PsiElement,
    symbol: SwiftSymbol?,
    caller: PsiElement? = null,
    navigateToReference: Boolean = false,
  ) {
    val descriptor = nodes[element]
    if (descriptor != null) {
      // A repeat hit only bumps the count and may add a reference; inheritors and the closure name
      // are not recomputed.
      descriptor.incrementUsageCount()
      if (navigateToReference) {
        // A caller that is not a PsiReference is passed on as null.
        descriptor.addReference(caller as? PsiReference)
      }
      return
    }

    // When no descriptor can be built, nothing is stored, so a later hit on the element tries
    // again.
    val nodeDescriptor = PolyglotCallStructure.createNodeDescriptor(element.project, null, element, false, navigateToReference)
                         ?: return
    nodeDescriptor.addReference(caller as? PsiReference)

    // Initializers are left out, so only other member symbols get the polymorphic marking.
    if (symbol is SwiftMemberSymbol && symbol !is SwiftInitializerSymbol) {
      SwiftHierarchySearch.searchInheritors(symbol, element.resolveScope, element.project).forEach {
        nodeDescriptor.addPossibleInheritor(it)
      }
    }

    if (nodeDescriptor is SwiftCallHierarchyNodeDescriptor) {
      // The search is strict, so a caller that is itself a closure is not matched. For example, a
      // caller inside list.map { f() } finds the closure, then the map call, and takes the name
      // its symbol resolves to, or an empty string.
      val closureExpression = caller?.let { PsiTreeUtil.getParentOfType(it, SwiftClosureExpression::class.java, true) }
      if (closureExpression != null) {
        val callExpression = PsiTreeUtil.getParentOfType(closureExpression, SwiftCallExpression::class.java, true)
        nodeDescriptor.usageInClosureName = callExpression?.resolveToSymbol()?.name ?: ""
      }
    }

    nodes[element] = nodeDescriptor
  }

  fun getNodes(): Array<Any> {
    return nodes.values.toTypedArray()
  }

  fun handlePossibleInheritors(descriptor: SwiftCallHierarchyNodeDescriptor, project: Project): Array<Any> {
    return descriptor.possibleInheritors.mapNotNull {
      // Symbols whose definition is not a PsiElement are dropped rather than producing empty
      // nodes.
      val definition = it.locateDefinition(project) as? PsiElement ?: return@mapNotNull null
      return@mapNotNull PolyglotCallStructure.createNodeDescriptor(project, null, definition, false, false)
    }.toTypedArray()
  }
}
