/*
 * Turns Swift hierarchy searches into ordered navigation targets. A query of symbols is resolved
 * to definition elements, which are deduplicated and then sorted with the goto-target renderer's
 * comparator. For a single element, its PSI kind picks which hierarchy search runs. An extension's
 * base type is placed ahead of the sorted results.
 */
@file:JvmName("SwiftSearchSortUtils")

package com.jetbrains.swift.search

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.Query
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

/**
 * Symbols whose definition cannot be located are dropped by mapNotNull, and distinct runs before
 * sorting so that each definition appears only once.
 */
fun <T: OCSymbol> Query<T>.locateSorted(project: Project) = asSequence()
    .mapNotNull { it?.locateDefinition(project) }
    .distinct()
    .sortedWith(SwiftGotoTargetRenderer().comparator)

fun PsiElement?.getSuperDeclarationsAndExtensionBaseSorted(): List<PsiElement> {
    // The first matching branch wins. Any other element, including a null receiver, returns an
    // empty list before any search runs.
    val elementsSearch = when (this) {
        is SwiftVariable -> SwiftHierarchySearch.getSuperProperties(this)
        is SwiftAssociatedTypeDeclaration, is SwiftTypeAliasDeclaration -> SwiftHierarchySearch.getSuperAssociatedTypesAndDirectAncestors(this)
        is SwiftCallableDeclaration<*> -> SwiftHierarchySearch.getSuperMethods(this)
        is SwiftTypeDeclaration -> SwiftHierarchySearch.getSuperDeclarations(this)
        else -> return emptyList()
    }
    val base = (this as? SwiftExtensionDeclaration)?.locateBaseSymbol()
    // The extension base stays outside the sorted part. The non-null assertion holds because a
    // null receiver already returned through the else branch.
    return listOfNotNull(base) + elementsSearch.locateSorted(this!!.project)
}

private fun SwiftExtensionDeclaration.locateBaseSymbol(): PsiElement? {
    val baseSymbol = (swiftSymbol as? SwiftExtensionSymbol)?.resolveBaseTypeSymbol()
    return baseSymbol?.locateDefinition(project)
}
