/*
 * Answers hierarchy questions about Swift code: inheritors of a member, supertypes of a type, and
 * the methods, properties and associated types a declaration overrides or conforms to. Each
 * question is sent to a specialized search object according to the symbol's kind, and the result
 * is returned as an IntelliJ Query. PsiElement overloads first resolve the element's Swift symbol
 * and give an empty query when there is none; symbol overloads take the project explicitly. The
 * "super" variants pass false and the "all super" variants pass true as the last argument of the
 * ancestor searches. No state is kept between calls.
 */
package com.jetbrains.swift.search

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.search.inheritor.SwiftAssociatedTypeInheritorsSearch
import com.jetbrains.swift.search.inheritor.SwiftMethodInheritorsSearch
import com.jetbrains.swift.search.inheritor.SwiftTypeInheritorsSearch
import com.jetbrains.swift.search.inheritor.SwiftVariableInheritorsSearch
import com.jetbrains.swift.search.supers.SwiftAssociatedTypeAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftTypeDirectAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftTypeFullAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

object SwiftHierarchySearch {

  
  @JvmStatic
  @JvmOverloads
  fun searchInheritors(element: PsiElement, scope: SearchScope = OCSearchScope.getProjectSourcesScope(element.project)): Query<out OCSymbol> {
    val project = element.project
    val symbol = element.asSwiftSymbol()
    return (symbol as? SwiftMemberSymbol)
      ?.let { searchInheritors(it, scope, project) }
    ?: EmptyQuery.getEmptyQuery()
  }

  @JvmStatic
  fun searchInheritors(symbol: SwiftMemberSymbol,
                       scope: SearchScope,
                       project: Project): Query<out OCSymbol> {
    // Branch order matters: associated-type and type-alias symbols are also SwiftTypeSymbols,
    // since they are used as such further down. If they were tested after SwiftTypeSymbol, they
    // would go to the type inheritor search.
    return when (symbol) {
      is SwiftVariableSymbol -> kotlin.run {
        val parameters = SwiftVariableInheritorsSearch.getParameters(symbol, scope, project)
        return SwiftVariableInheritorsSearch.search(parameters)
      }
      is SwiftAssociatedTypeSymbol -> kotlin.run {
        val parameters = SwiftAssociatedTypeInheritorsSearch.getParameters(symbol, scope, project)
        return SwiftAssociatedTypeInheritorsSearch.search(parameters)
      }
      is SwiftTypeAliasSymbol -> kotlin.run {
        // type aliases have no inheritors
        return EmptyQuery.getEmptyQuery()
      }
      is SwiftTypeSymbol -> kotlin.run {
        // For types, the parameters ask for every inheritor plus the direct extensions of the
        // type, not only immediate subtypes.
        val parameters = SwiftTypeInheritorsSearch.getParametersForAllInheritorsAndDirectExtensions(symbol, scope, project)
        return SwiftTypeInheritorsSearch.search(parameters)
      }
      is SwiftCallableSymbol -> kotlin.run {
        val parameters = SwiftMethodInheritorsSearch.getParameters(symbol, scope, project)
        return SwiftMethodInheritorsSearch.search(parameters)
      }
      else -> kotlin.run {
        return EmptyQuery.getEmptyQuery()
      }

    }
  }

  /**
   * Gives only the immediate supertypes. The return inside let exits the function directly, so the
   * elvis branch runs only when the declaration has no symbol.
   */
  @JvmStatic
  fun getSuperDeclarations(declaration: SwiftTypeDeclaration): Query<SwiftTypeSymbol> {
    return declaration.swiftSymbol
      ?.let { classSymbol ->
        return directAncestorSearch(classSymbol, declaration.project)

      } ?: EmptyQuery.getEmptyQuery()
  }

  private fun directAncestorSearch(classSymbol: SwiftTypeSymbol, project: Project): Query<SwiftTypeSymbol> =
    SwiftTypeDirectAncestorsSearch
      .search(
        SwiftTypeDirectAncestorsSearch.SearchParameters(
          classSymbol,
          project
        )
      )

  
  @JvmStatic
  fun getAllSuperDeclarations(declaration: SwiftTypeDeclaration): Query<SwiftTypeSymbol> {
    return declaration.swiftSymbol?.let { classSymbol ->
      return getAllSuperDeclarations(classSymbol, declaration.project)
    } ?: EmptyQuery.getEmptyQuery<SwiftTypeSymbol>()
  }

  
  /**
   * Unlike the direct search, this one takes a SwiftContext built from the symbol and project,
   * rather than the project itself.
   */
  @JvmStatic
  fun getAllSuperDeclarations(classSymbol: SwiftTypeSymbol, project: Project): Query<SwiftTypeSymbol> {
    return SwiftTypeFullAncestorsSearch
      .search(
        SwiftTypeFullAncestorsSearch.SearchParameters(
          classSymbol,
          SwiftContext.of(classSymbol, project)
        )
      )
  }

  
  @JvmStatic
  fun getSuperMethods(declaration: SwiftCallableDeclaration<*>): Query<SwiftCallableSymbol> {
    return declaration.swiftSymbol?.let { symbol ->
      return SwiftHierarchySearch.getSuperMethods(symbol, declaration.project)
    } ?: EmptyQuery.getEmptyQuery()
  }

  /**
   * Passes false to the ancestor search, while getAllSuperMethods passes true for the same symbol.
   */
  @JvmStatic
  fun getSuperMethods(symbol: SwiftCallableSymbol, project: Project): Query<SwiftCallableSymbol> {
    return SwiftMethodAncestorsSearch.search(symbol, project, false)
  }

  @JvmStatic
  fun getAllSuperMethods(declaration: SwiftCallableDeclaration<*>): Query<SwiftCallableSymbol> {
    return declaration.swiftSymbol?.let { symbol ->
      return SwiftHierarchySearch.getAllSuperMethods(symbol, declaration.project)
    } ?: EmptyQuery.getEmptyQuery()
  }

  fun getAllSuperMethods(symbol: SwiftCallableSymbol, project: Project): Query<SwiftCallableSymbol> {
    return SwiftMethodAncestorsSearch.search(symbol, project, true)
  }

  
  @JvmStatic
  fun getSuperAssociatedTypes(element: PsiElement): Query<SwiftTypeSymbol> {
    // Only associated-type, type-alias and type declarations map to a symbol. Any other element,
    // or one of these with a null symbol, returns an empty query before any search runs.
    val symbol: SwiftTypeSymbol = when (element) {
      is SwiftAssociatedTypeDeclaration -> element.swiftSymbol
      is SwiftTypeAliasDeclaration -> element.swiftSymbol
      is SwiftTypeDeclaration -> element.swiftSymbol
      else -> null
    } ?: return EmptyQuery.getEmptyQuery()
    return SwiftAssociatedTypeAncestorsSearch.search(symbol, element.project, false)
  }

  
  @JvmStatic
  fun getSuperAssociatedTypesAndDirectAncestors(element: PsiElement): Query<SwiftTypeSymbol> {
    // For an associated-type declaration, the direct ancestors are appended after the
    // associated-type ancestors. Every other element gets only the associated-type results.
    val associatedTypeSearch = SwiftHierarchySearch.getSuperAssociatedTypes(element)
    if (element is SwiftAssociatedTypeDeclaration) {
      element.swiftSymbol?.let { symbol ->
        return associatedTypeSearch + SwiftHierarchySearch.directAncestorSearch(symbol, element.project)
      }
    }
    return associatedTypeSearch
  }

  
  @JvmStatic
  fun getSuperAssociatedTypesAndDirectAncestors(symbol: SwiftTypeSymbol, project: Project): Query<SwiftTypeSymbol> {
    // This symbol overload uses the "all" variant (true). The PsiElement overload above uses
    // getSuperAssociatedTypes, which passes false, so the two overloads can return different
    // results for the same associated type.
    val associatedTypeSearch = getAllSuperAssociatedTypes(symbol, project)
    return when (symbol) {
      is SwiftAssociatedTypeSymbol -> associatedTypeSearch + directAncestorSearch(symbol, project)
      else -> associatedTypeSearch
    }
  }

  /**
   * Joins two queries so their results come one after the other in a single Query; it is used only
   * for the associated-type combinations above.
   */
  private operator fun <T> Query<T>.plus(other: Query<T>): ConcatQuery<T> = ConcatQuery(this, other)

  private fun getAllSuperAssociatedTypes(symbol: SwiftTypeSymbol, project: Project): Query<SwiftTypeSymbol> {
    return SwiftAssociatedTypeAncestorsSearch.search(symbol, project, true)
  }

  @JvmStatic
  fun getSuperProperties(variable: SwiftVariable): Query<SwiftVariableSymbol> {
    // The return inside let leaves the function with the search result. The elvis return runs only
    // when the variable has no Swift symbol.
    variable.swiftSymbol?.let {
      return SwiftHierarchySearch.getSuperProperties(it, variable.project)
    } ?: return EmptyQuery.getEmptyQuery()

  }

  @JvmStatic
  fun getSuperProperties(symbol: SwiftVariableSymbol, project: Project): Query<SwiftVariableSymbol> {
    return SwiftVariableAncestorsSearch.search(symbol, project, false)
  }

  @JvmStatic
  fun getAllSuperProperties(variable: SwiftVariable): Query<SwiftVariableSymbol> {
    variable.swiftSymbol?.let {
      return getAllSuperProperties(it, variable.project)
    } ?: return EmptyQuery.getEmptyQuery()

  }

  fun getAllSuperProperties(symbol: SwiftVariableSymbol, project: Project): Query<SwiftVariableSymbol> {
    // Only properties and enum cases are searched for all super properties; any other declaration
    // kind gives an empty query. getSuperProperties applies no such filter.
    return when (symbol.declarationKind) {
      SwiftDeclarationKind.property, SwiftDeclarationKind.enumCase ->
        SwiftVariableAncestorsSearch.search(symbol, project, true)
      else -> EmptyQuery.getEmptyQuery()
    }
  }
}
