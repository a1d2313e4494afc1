/*
 * Finds the callable declarations that a given method or enum case directly inherits from. search
 * maps the source symbol's kind to the kind to look for, fetches the application-level service and
 * delegates to searchInner. checkInheritance then filters each candidate by asking the inheritance
 * service whether the source symbol directly inherits from it.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.Query;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;

import org.jetbrains.annotations.NotNull;

@Service
public final class SwiftMethodAncestorsSearch extends SwiftMemberAncestorsSearch<SwiftCallableSymbol, SwiftCallableSymbol> {

  @NotNull
  public static Query<SwiftCallableSymbol> search(@NotNull SwiftCallableSymbol sourceSymbol, @NotNull Project project, boolean deep) {
    SwiftDeclarationKind declarationKind = sourceSymbol.getDeclarationKind();
    if (declarationKind == SwiftDeclarationKind.enumCase) {
      // enum cases are searched among methods
      declarationKind = SwiftDeclarationKind.method;
    }
    var service = ApplicationManager.getApplication().getService(SwiftMethodAncestorsSearch.class);
    // The kind set holds only the single, possibly remapped kind, so a method is matched only
    // against declarations of its own kind.
    return service.searchInner(sourceSymbol, declarationKind.asEnumSet(), project, deep);
  }

  @Override
  protected boolean checkInheritance(@NotNull SwiftCallableSymbol baseSymbol, @NotNull SwiftSearchParameters<? extends SwiftCallableSymbol> parameters) {
    SwiftCallableSymbol impl = parameters.getSourceSymbol();
    // Unlike the inheritors search, the context is built from the source symbol, not from the
    // candidate.
    SwiftContext context = SwiftContext.of(impl, parameters.getProject());
    // The candidate is passed as the base and the source symbol as the inheritor, the reverse of
    // the call made when searching inheritors.
    return SwiftInheritanceService.getInstance(context).checkDirectInheriting(baseSymbol, impl);
  }
}
