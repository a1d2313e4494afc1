/*
 * Builds the parameters for finding the callables that inherit from a given Swift callable, and
 * runs that search through the inherited searchInner. The declaration kinds to look for depend on
 * the source symbol. The search gets a condition that accepts a candidate only when the
 * inheritance service reports that it directly inherits from the source.
 */
package com.jetbrains.swift.search.inheritor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public final class SwiftMethodInheritorsSearch extends SwiftMemberInheritorsSearch<SwiftCallableSymbol> {
  public static SearchParameters<SwiftCallableSymbol> getParameters(@NotNull SwiftCallableSymbol sourceSymbol,
                                                                    @NotNull SearchScope scope,
                                                                    @NotNull Project project) {
    SwiftDeclarationKind declarationKind = sourceSymbol.getDeclarationKind();
    // A static method searches the STATIC_METHOD_INHERITORS set of kinds; any other symbol,
    // including an instance method, searches only its own declaration kind.
    EnumSet<SwiftDeclarationKind> declarationKinds =
      declarationKind == SwiftDeclarationKind.method && sourceSymbol.isStatic() ? SwiftDeclarationKind.STATIC_METHOD_INHERITORS : declarationKind.asEnumSet();
    // The source symbol is captured in the checker, so each set of parameters carries its own
    // condition.
    return new SearchParameters<>(sourceSymbol, declarationKinds, scope, project, createInheritanceChecker(sourceSymbol, project));
  }

  /**
   * Only static members are used, so no instance is ever created.
   */
  private SwiftMethodInheritorsSearch() {
  }

  public static Query<OCSymbol> search(SearchParameters<SwiftCallableSymbol> searchParameters) {
    return searchInner(searchParameters);
  }

  private static Condition<SwiftSymbol> createInheritanceChecker(@NotNull SwiftCallableSymbol symbol, @NotNull Project project) {
    // The instanceof test runs first, so the cast never fails; the inheritance service is looked
    // up in the candidate's context, not the source's.
    return targetSymbol -> targetSymbol instanceof SwiftCallableSymbol &&
                           SwiftInheritanceService.getInstance(SwiftContext.of(targetSymbol, project))
                             .checkDirectInheriting(symbol, ((SwiftCallableSymbol)targetSymbol));
  }
}
