/*
 * Builds and runs searches for property declarations that directly inherit from a given Swift
 * variable symbol. getParameters chooses the declaration kinds to look for and attaches an
 * inheritance checker built for the source symbol. search hands those parameters unchanged to the
 * shared searchInner, so callers must build them with getParameters first to get the checker and
 * kinds right.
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
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public final class SwiftVariableInheritorsSearch extends SwiftMemberInheritorsSearch<SwiftVariableSymbol> {

  public static SearchParameters<SwiftVariableSymbol> getParameters(@NotNull SwiftVariableSymbol sourceSymbol, @NotNull SearchScope scope, @NotNull Project project) {
    // A static source property searches every kind in STATIC_PROPERTY_INHERITORS, while an
    // instance property searches only the plain property kind.
    EnumSet<SwiftDeclarationKind> kinds = sourceSymbol.isStatic() ? SwiftDeclarationKind.STATIC_PROPERTY_INHERITORS : SwiftDeclarationKind.property.asEnumSet();
    return new SearchParameters<>(sourceSymbol, kinds, scope, project, createInheritanceChecker(sourceSymbol, project));
  }

  private SwiftVariableInheritorsSearch() {
  }

  public static Query<OCSymbol> search(SearchParameters<SwiftVariableSymbol> searchParameters) {
    return searchInner(searchParameters);
  }

  private static Condition<SwiftSymbol> createInheritanceChecker(@NotNull SwiftVariableSymbol symbol, @NotNull Project project) {
    // Candidates that are not variable symbols are rejected before the inheritance service is
    // looked up. The service is fetched per candidate from a context built on that candidate. The
    // source symbol is passed as the base and the candidate as the inheritor.
    return targetSymbol -> targetSymbol instanceof SwiftVariableSymbol &&
                           SwiftInheritanceService.getInstance(SwiftContext.of(targetSymbol, project))
                             .checkDirectInheriting(symbol, (SwiftVariableSymbol)targetSymbol);
  }
}
