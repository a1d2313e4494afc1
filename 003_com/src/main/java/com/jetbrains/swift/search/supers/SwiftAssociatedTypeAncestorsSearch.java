/*
 * Finds the associated-type declarations that a given associated type inherits from. It runs
 * through the application-level service instance and the shared searchInner. Symbols whose kind
 * lies outside ASSOCIATED_TYPE_INHERITORS get an empty query.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Query;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

@Service
public final class SwiftAssociatedTypeAncestorsSearch extends SwiftMemberAncestorsSearch<SwiftTypeSymbol, SwiftTypeSymbol> {

  @NotNull
  public static Query<SwiftTypeSymbol> search(@NotNull SwiftTypeSymbol sourceSymbol, @NotNull Project project, boolean deep) {
    SwiftDeclarationKind declarationKind = sourceSymbol.getDeclarationKind();
    // This early return never touches the service, so it costs nothing for ordinary types.
    if (!SwiftDeclarationKind.ASSOCIATED_TYPE_INHERITORS.contains(declarationKind)) {
      return EmptyQuery.getEmptyQuery();
    }
    var service = ApplicationManager.getApplication().getService(SwiftAssociatedTypeAncestorsSearch.class);
    return service.searchInner(sourceSymbol, SwiftDeclarationKind.associatedType.asEnumSet(), project, deep);
  }

  /**
   * Every candidate of the associated-type kind found by the base search is accepted without a
   * further inheritance check.
   */
  @Override
  protected boolean checkInheritance(@NotNull SwiftTypeSymbol baseSymbol, @NotNull SwiftSearchParameters<? extends SwiftTypeSymbol> parameters) {
    return true;
  }
}
