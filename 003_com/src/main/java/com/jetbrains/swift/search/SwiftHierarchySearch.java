/*
 * Routes Swift hierarchy navigation requests to the matching specialised search: inheritors and
 * ancestors of types, methods, properties and associated types. Each entry point that takes a PSI
 * element first resolves it to its Swift symbol. If the element is of the wrong kind or has no
 * symbol, it returns an empty query instead of null. The symbol-based overloads skip that step,
 * and the element-based ones also delegate to them. getAndSortSuperDeclarationsAndExtensionBase
 * builds on these lookups to return a list of located definitions, with an extension's extended
 * type placed ahead of the sorted super declarations.
 */
package com.jetbrains.swift.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Query;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.search.inheritor.SwiftAssociatedTypeInheritorsSearch;
import com.jetbrains.swift.search.inheritor.SwiftMethodInheritorsSearch;
import com.jetbrains.swift.search.inheritor.SwiftTypeInheritorsSearch;
import com.jetbrains.swift.search.inheritor.SwiftVariableInheritorsSearch;
import com.jetbrains.swift.search.supers.SwiftAssociatedTypeAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftTypeDirectAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftTypeFullAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state; every method is static, so calls may come in any order.
 */
public class SwiftHierarchySearch {

  /**
   * The Navigation point (derivatives): Search Globally
   */
  @NotNull
  public static Query<? extends OCSymbol> searchInheritors(@NotNull final PsiElement element) {
    // Without an explicit scope, the search covers the project's source scope, taken from the
    // element's own project.
    return searchInheritors(element, OCSearchScope.getProjectSourcesScope(element.getProject()));
  }

  /**
   * The Navigation point (derivatives): search in code objects scope
   */
  @NotNull
  public static Query<? extends OCSymbol> searchInheritors(@NotNull final PsiElement element, @NotNull final SearchScope scope) {
    final Project project = element.getProject();
    // Elements that do not declare a Swift symbol get an empty query rather than an error.
    if (!(element instanceof SwiftSymbolDeclarator)) {
      return EmptyQuery.getEmptyQuery();
    }
    //work only with Swift search
    final SwiftSymbol symbol = ((SwiftSymbolDeclarator)element).getSwiftSymbol();
    if (symbol == null) {
      return EmptyQuery.getEmptyQuery();
    }
    return searchInheritors(symbol, scope, project);
  }

  /**
   * The Navigation point (derivatives): search in code objects scope
   */
  @NotNull
  public static Query<? extends OCSymbol> searchInheritors(@NotNull final SwiftSymbol symbol,
                                                          @NotNull final SearchScope scope, @NotNull final Project project) {
    // Branches are tested in order and the first match wins. If a symbol implements more than one
    // of these interfaces, that choice matters: an alias or associated type must be caught here
    // before the general SwiftTypeSymbol branch.
    if (symbol instanceof SwiftPropertySymbol) {
      return SwiftVariableInheritorsSearch.search(SwiftVariableInheritorsSearch.getParameters((SwiftPropertySymbol)symbol, scope, project));
    }
    else if (symbol instanceof SwiftAssociatedTypeSymbol) {
      // The cast is to SwiftMemberSymbol because that is the parameter type getParameters accepts.
      return SwiftAssociatedTypeInheritorsSearch.search(SwiftAssociatedTypeInheritorsSearch.getParameters((SwiftMemberSymbol)symbol, scope, project));
    }
    else if (symbol instanceof SwiftTypeAliasSymbol) {
      // Type aliases produce no inheritors here, even though a later branch handles type symbols.
      return EmptyQuery.getEmptyQuery();
    }
    else if (symbol instanceof SwiftTypeSymbol) {
      // For types, the parameters ask for all inheritors plus direct extensions, so extensions are
      // listed alongside subtypes.
      return SwiftTypeInheritorsSearch.search(SwiftTypeInheritorsSearch.getParametersForAllInheritorsAndDirectExtensions((SwiftTypeSymbol)symbol, scope, project));
    }
    else if (symbol instanceof SwiftCallableSymbol) {
      return SwiftMethodInheritorsSearch.search(SwiftMethodInheritorsSearch.getParameters((SwiftCallableSymbol)symbol, scope, project));
    }
    // Any symbol kind not matched above yields an empty query.
    return EmptyQuery.getEmptyQuery();
  }


  @NotNull
  public static Query<SwiftTypeSymbol> getSuperDeclarations(@NotNull final SwiftTypeDeclaration declaration) {
    final SwiftTypeSymbol classSymbol = declaration.getSwiftSymbol();
    if (classSymbol == null) {
      return EmptyQuery.getEmptyQuery();
    }
    // Only direct ancestors are searched here; getAllSuperDeclarations walks the full chain.
    return SwiftTypeDirectAncestorsSearch.search(new SwiftTypeDirectAncestorsSearch.SearchParameters(classSymbol));
  }

  @NotNull
  public static Query<SwiftTypeSymbol> getAllSuperDeclarations(@NotNull final SwiftTypeDeclaration declaration) {
    final SwiftTypeSymbol classSymbol = declaration.getSwiftSymbol();
    if (classSymbol == null) {
      return EmptyQuery.getEmptyQuery();
    }
    return getAllSuperDeclarations(classSymbol);
  }
  @NotNull
  public static Query<SwiftTypeSymbol> getAllSuperDeclarations(@NotNull final SwiftTypeSymbol classSymbol) {
    // The full-ancestor search needs a context, and this derives it from the symbol itself through
    // SwiftContext.of.
    return SwiftTypeFullAncestorsSearch.search(new SwiftTypeFullAncestorsSearch.SearchParameters(classSymbol, SwiftContext.of(classSymbol)));
  }

  /**
   * The Navigation point (actor): go to super method
   */
  @NotNull
  public static Query<SwiftCallableSymbol> getSuperMethods(@NotNull final SwiftCallableDeclaration<?> declaration) {
    final SwiftCallableSymbol methodSymbol = (SwiftCallableSymbol)declaration.getSwiftSymbol();
    // A declaration without a resolved symbol yields an empty query.
    if (methodSymbol == null) {
      return EmptyQuery.getEmptyQuery();
    }
    return getSuperMethods(methodSymbol);
  }

  @NotNull
  public static Query<SwiftCallableSymbol> getSuperMethods(@NotNull final SwiftCallableSymbol symbol) {
    // The false flag is what separates this from getAllSuperMethods, which passes true.
    return SwiftMethodAncestorsSearch.search(SwiftMethodAncestorsSearch.getParameters(symbol, false));
  }

  /**
   * The Navigation point (actor): all super methods
   */
  @NotNull
  public static Query<SwiftCallableSymbol> getAllSuperMethods(@NotNull final SwiftCallableDeclaration<?> declaration) {
    final SwiftCallableSymbol methodSymbol = (SwiftCallableSymbol)declaration.getSwiftSymbol();
    if (methodSymbol == null) {
      return EmptyQuery.getEmptyQuery();
    }
    // This builds the parameters directly instead of calling the symbol overload, because that
    // overload always passes false.
    return SwiftMethodAncestorsSearch.search(SwiftMethodAncestorsSearch.getParameters(methodSymbol, true));
  }

  /**
   * Navigation point (AssociatedType): super element
   */
  @NotNull
  public static Query<SwiftTypeSymbol> getSuperAssociatedTypes(@NotNull final PsiElement element) {
    // Associated types, aliases and type declarations all resolve to a SwiftTypeSymbol. Any other
    // element leaves symbol null and produces an empty query. Aliases and associated types are
    // checked before the general type declaration.
    SwiftTypeSymbol symbol = null;
    if (element instanceof SwiftAssociatedTypeDeclaration) {
      symbol = ((SwiftAssociatedTypeDeclaration)element).getSwiftSymbol();
    } else if (element instanceof SwiftTypeAliasDeclaration) {
      symbol = ((SwiftTypeAliasDeclaration)element).getSwiftSymbol();
    } else if (element instanceof SwiftTypeDeclaration) {
      symbol = ((SwiftTypeDeclaration)element).getSwiftSymbol();
    }
    if (symbol == null) {
      return EmptyQuery.getEmptyQuery();
    }
    return SwiftAssociatedTypeAncestorsSearch.search(SwiftAssociatedTypeAncestorsSearch.getParameters(symbol));
  }

  /**
   * The Navigation point (actor): go to super field/property.
   */
  @NotNull
  public static Query<SwiftPropertySymbol> getSuperFields(@NotNull final SwiftVariable variable) {
    final SwiftVariableSymbol variableSymbol = variable.getSwiftSymbol();
    // instanceof is also false for a null symbol, so plain variables and unresolved ones both get
    // an empty query.
    if (!(variableSymbol instanceof SwiftPropertySymbol)) {
      return EmptyQuery.getEmptyQuery();
    }
    return getSuperFields((SwiftPropertySymbol)variableSymbol);
  }
  @NotNull
  public static Query<SwiftPropertySymbol> getSuperFields(@NotNull final SwiftPropertySymbol symbol) {
    // false requests the immediate ancestors only; getAllSuperFields passes true.
    return SwiftVariableAncestorsSearch.search(SwiftVariableAncestorsSearch.getParameters(symbol, false));
  }

  /**
   * The Navigation point (actor): all super fields/properties.
   */
  @NotNull
  public static Query<SwiftPropertySymbol> getAllSuperFields(@NotNull final SwiftVariable variable) {
    final SwiftVariableSymbol variableSymbol = variable.getSwiftSymbol();
    if (!(variableSymbol instanceof SwiftPropertySymbol)) {
      return EmptyQuery.getEmptyQuery();
    }
    return SwiftVariableAncestorsSearch.search(SwiftVariableAncestorsSearch.getParameters((SwiftPropertySymbol)variableSymbol, true));
  }


  @NotNull
  public static List<PsiElement> getAndSortSuperDeclarationsAndExtensionBase(@Nullable PsiElement typeDeclaration) {
    // An extension's base type is added first, and the sorted super declarations are appended
    // after it.
    List<PsiElement> result = new ArrayList<>();
    Query<? extends SwiftSymbol> elementsSearch;
    // A null argument fails every instanceof and reaches the final else, which returns an empty
    // list. That is why getProject below is only reached with a non-null element.
    if (typeDeclaration instanceof SwiftVariable) {
      elementsSearch = getSuperFields((SwiftVariable)typeDeclaration);
    }
    else if (typeDeclaration instanceof SwiftAssociatedTypeDeclaration || typeDeclaration instanceof SwiftTypeAliasDeclaration) {
      // Associated types and aliases are checked before SwiftTypeDeclaration, so they use the
      // associated-type ancestor search.
      elementsSearch = getSuperAssociatedTypes(typeDeclaration);
    }
    else if (typeDeclaration instanceof SwiftCallableDeclaration) {
      // The raw cast matches the wildcard-typed parameter of getSuperMethods.
      elementsSearch = getSuperMethods((SwiftCallableDeclaration)typeDeclaration);
    }
    else if (typeDeclaration instanceof SwiftTypeDeclaration) {
      elementsSearch = getSuperDeclarations((SwiftTypeDeclaration)typeDeclaration);
      // For an extension, the extended type goes in first, ahead of the sorted super declarations,
      // so it keeps its place at the head whatever order the sort produces.
      if (typeDeclaration instanceof SwiftExtensionDeclaration) {
        addExtensionBaseSymbol((SwiftExtensionDeclaration)typeDeclaration, result);
      }
    } else {
      return result;
    }
    // The symbols from the chosen query are located as PSI definitions in the element's project,
    // sorted, and appended after any extension base already present.
    result.addAll(SwiftSearchUtil.locateAndSortDefinitions(elementsSearch, typeDeclaration.getProject()));
    return result;
  }

  /**
   * Adds the definition of the type an extension extends. It adds nothing if the symbol is not an
   * extension symbol, if the base type cannot be resolved, or if its definition cannot be located.
   */
  private static void addExtensionBaseSymbol(@NotNull SwiftExtensionDeclaration typeDeclaration, @NotNull List<PsiElement> result) {
    final SwiftTypeSymbol symbol = typeDeclaration.getSwiftSymbol();
    if (!(symbol instanceof SwiftExtensionSymbol)) {
      return;
    }
    final SwiftTypeSymbol superSymbol = ((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol();
    if (superSymbol == null) {
      return;
    }
    // The definition is looked up in the extension declaration's own project.
    final PsiElement element = superSymbol.locateDefinition(typeDeclaration.getProject());
    if (element == null) {
      return;
    }
    result.add(element);
  }
}
