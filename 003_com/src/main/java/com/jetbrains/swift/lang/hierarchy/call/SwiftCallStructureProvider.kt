package com.jetbrains.swift.lang.hierarchy.call

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallHierarchyNodeDescriptor
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallStructureProvider
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImplicitParameterSet
import com.jetbrains.swift.psi.SwiftModifierClause

/**
 * The Swift call hierarchy: callees are the calls, subscripts, accessors and operators used in a declaration's body
 * (CalleesVisitor); callers are the callables (or accessors) whose bodies refer to the declaration.
 */
class SwiftCallStructureProvider : PolyglotCallStructureProvider {

  override fun isCallHierarchyAvailable(element: PsiElement): Boolean = element is SwiftCallableDeclaration<*>

  override fun createNodeDescriptor(project: Project, parent: PolyglotCallHierarchyNodeDescriptor?, element: PsiElement,
                                    isBase: Boolean, navigateToReference: Boolean): PolyglotCallHierarchyNodeDescriptor =
    SwiftCallHierarchyNodeDescriptor(project, parent, element, isBase, navigateToReference)

  override fun getCallees(descriptor: PolyglotCallHierarchyNodeDescriptor): Array<Any> {
    val element = descriptor.psiElement ?: return emptyArray()
    val aggregator = SwiftCallHierarchyNodeAggregator()
    // the declaration's own children: a nested function stops the visitor, so the declaration itself is not visited
    element.acceptChildren(CalleesVisitor(aggregator, this, descriptor.project))
    return aggregator.getNodes()
  }

  override fun getCallers(descriptor: PolyglotCallHierarchyNodeDescriptor): Array<Any> {
    val element = descriptor.psiElement ?: return emptyArray()
    val aggregator = SwiftCallHierarchyNodeAggregator()
    for (reference in ReferencesSearch.search(element, GlobalSearchScope.projectScope(descriptor.project)).findAll()) {
      val place = reference.element
      // the innermost accessor or callable around the reference; references outside any (top-level code) have none
      val caller = PsiTreeUtil.getParentOfType(place, SwiftModifierClause::class.java, SwiftCallableDeclaration::class.java) ?: continue
      // a called reference stands for its call, as the callees visitor passes it (the "usage in" label names the call around)
      val call = (place.parent as? SwiftCallExpression)?.takeIf { it.invokedExpression == place }
      aggregator.addNodeDescriptor(caller, null, call ?: reference as? PsiElement ?: place, true)
    }
    return aggregator.getNodes()
  }

  /**
   * Whether the element is the parameter of an accessor or observer (`set(v)`, the implicit `newValue`/`oldValue`).
   */
  fun isModifierClauseParameter(element: PsiElement): Boolean {
    val parent = element.parent
    return element is SwiftIdentifierPattern && parent is SwiftModifierClause || parent is SwiftImplicitParameterSet
  }
}
