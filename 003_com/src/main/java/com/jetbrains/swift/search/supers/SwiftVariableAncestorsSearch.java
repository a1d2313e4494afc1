/*
 * Finds the ancestors of a Swift variable symbol by reusing SwiftMemberAncestorsSearch with
 * candidates limited to property declarations. search fetches the application-level service and
 * delegates to searchInner. checkInheritance decides whether a candidate base variable is directly
 * inherited by the variable being searched.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.Query;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;

@Service
public final class SwiftVariableAncestorsSearch extends SwiftMemberAncestorsSearch<SwiftVariableSymbol, SwiftVariableSymbol> {

  public static Query<SwiftVariableSymbol> search(@NotNull SwiftVariableSymbol sourceSymbol,
                                                  @NotNull Project project,
                                                  boolean isDeepSearch) {
    // An application service serves every project, so the project is passed along with each call.
    final SwiftVariableAncestorsSearch service = ApplicationManager.getApplication().getService(SwiftVariableAncestorsSearch.class);
    return service.searchInner(sourceSymbol, SwiftDeclarationKind.property.asEnumSet(), project, isDeepSearch);
  }

  @Override
  protected boolean checkInheritance(@NotNull SwiftVariableSymbol baseSymbol,
                                     @NotNull SwiftSearchParameters<? extends SwiftVariableSymbol> parameters) {
    final SwiftVariableSymbol implSymbol = parameters.getSourceSymbol();
    // The inheritance context is built from the searched symbol and its project. Only the
    // service's direct-inheritance check between baseSymbol and implSymbol decides whether the
    // candidate is accepted.
    return SwiftInheritanceService.getInstance(SwiftContext.of(implSymbol, parameters.getProject()))
                                  .checkDirectInheriting(baseSymbol, implSymbol);
  }
}
