/*
 * Supplies the Swift side of a polyglot type hierarchy view. It maps a Swift type declaration's
 * symbol to supertype and inheritor declarations, picks which hierarchy view each declaration kind
 * opens, and wraps elements in node descriptors. Each lookup first casts the element to
 * SwiftTypeDeclaration and reads its swiftSymbol, so any other element yields null, an empty list
 * or an empty name. Resolved symbols are turned back into PSI through locateDefinition, using the
 * element's project.
 */
package com.jetbrains.swift.lang.hierarchy

import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotHierarchyNodeDescriptor
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotTypeStructureProvider
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.search.inheritor.SwiftTypeInheritorsSearch
import com.jetbrains.swift.symbols.SwiftClassSymbol

class SwiftTypeStructureProvider : PolyglotTypeStructureProvider {
  /**
   * Only the first entry of superTypes is checked, and it counts only if it resolves to a
   * SwiftClassSymbol. If the first entry is a protocol, the result is null even when a class
   * appears later.
   */
  override fun getSuperClass(declaration: PsiElement): PsiElement? {
    fun SwiftClassType.resolveToClassSymbol() = SwiftTypeUtil.resolveClassTypeSymbol(this) as? SwiftClassSymbol

    val symbol = (declaration as? SwiftTypeDeclaration)?.swiftSymbol
    val superClass = symbol?.superTypes?.firstOrNull()?.resolveToClassSymbol()
    return superClass?.locateDefinition(declaration.project)
  }
  
  override fun getSuperTypes(declaration: PsiElement): List<PsiElement> {
    fun SwiftClassType.resolveToPsi(project: Project) = SwiftTypeUtil.resolveClassTypeSymbol(this)?.locateDefinition(project)

    val project = declaration.project
    val swiftSymbol = (declaration as? SwiftTypeDeclaration)?.swiftSymbol
    // Unlike getSuperClass, every supertype is kept, protocols included. Entries that fail to
    // resolve or have no located definition are dropped.
    return swiftSymbol?.superTypes?.mapNotNull { it.resolveToPsi(project) } ?: emptyList()
  }
  
  override fun getInheritors(declaration: PsiElement): List<PsiElement> {
    val symbol = (declaration as? SwiftTypeDeclaration)?.swiftSymbol ?: return emptyList()
    val project = declaration.project
    // Only direct inheritors inside project scope are searched, so subclasses declared in
    // libraries are not returned.
    val params = SwiftTypeInheritorsSearch.getParametersForDirectInheritors(symbol, GlobalSearchScope.projectScope(project), project)
    return SwiftTypeInheritorsSearch.search(params).findAll().mapNotNull { it.locateDefinition(project) }
  }
  
  override fun createNodeDescriptor(declaration: PsiElement, parent: PolyglotHierarchyNodeDescriptor?, isBase: Boolean): PolyglotHierarchyNodeDescriptor? {
    val project = declaration.project
    return SwiftTypeHierarchyNodeDescriptor(project, parent, declaration, isBase)
  }
  
  override fun isTypeHierarchyAvailable(element: PsiElement): Boolean {
    // Type aliases are type declarations too, but they never offer a hierarchy.
    return element is SwiftTypeDeclaration && element !is SwiftTypeAliasDeclaration
  }
  
  override fun getHierarchyType(base: PsiElement): String? {
    val declarationKind = (base as? SwiftTypeDeclaration)?.declarationKind ?: return null
    return when (declarationKind) {
      // value types and extensions have no subtypes, so only their supertypes are shown
      SwiftDeclarationKind.enumDeclaration,
      SwiftDeclarationKind.structDeclaration,
      SwiftDeclarationKind.extensionDeclaration -> TypeHierarchyBrowserBase.getSupertypesHierarchyType()
      // Classes can have both a superclass and subclasses, so the combined type hierarchy is used.
      SwiftDeclarationKind.classDeclaration -> TypeHierarchyBrowserBase.getTypeHierarchyType()
      // Protocols open on their conforming and inheriting types.
      SwiftDeclarationKind.protocolDeclaration -> TypeHierarchyBrowserBase.getSubtypesHierarchyType()
      else -> null
    }
  }
  
  override fun getQualifiedName(element: PsiElement): String {
    // Falls back to an empty string when the element is not a Swift type declaration or no
    // qualified name is available.
    return (element as? SwiftTypeDeclaration)?.swiftSymbol?.getQualifiedName(element.project)?.toString() ?: ""
  }
  
  override fun isInterface(element: PsiElement): Boolean {
    return element is SwiftProtocolDeclaration
  }
}
