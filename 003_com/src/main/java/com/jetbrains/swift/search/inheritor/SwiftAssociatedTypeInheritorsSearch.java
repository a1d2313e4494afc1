/*
 * Finds what inherits a Swift associated type by reusing the generic member-inheritor search, with
 * the expected declaration kinds fixed to associated-type inheritors and an inheritance filter
 * that accepts everything.
 */
package com.jetbrains.swift.search.inheritor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public final class SwiftAssociatedTypeInheritorsSearch extends SwiftMemberInheritorsSearch<SwiftTypeSymbol> {

  public static SearchParameters<SwiftTypeSymbol> getParameters(@NotNull SwiftTypeSymbol sourceSymbol, @NotNull SearchScope scope, @NotNull Project project) {
    // Conditions.alwaysTrue() lets every candidate through that already passes the name, kind,
    // static and access checks in the shared executor.
    return new SearchParameters<>(sourceSymbol, SwiftDeclarationKind.ASSOCIATED_TYPE_INHERITORS, scope, project, Conditions.alwaysTrue());
  }

  /**
   * The private constructor prevents instances; the class is used only through its static methods.
   */
  private SwiftAssociatedTypeInheritorsSearch() {
  }

  public static Query<OCSymbol> search(SearchParameters<SwiftTypeSymbol> searchParameters) {
    // Gives an empty query at once when the source type cannot be overridden.
    return searchInner(searchParameters);
  }
}
