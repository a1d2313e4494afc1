/*
 * Query factory yielding the direct supertypes of a Swift type symbol. search creates a query from
 * a singleton whose single executor is registered once in the static initializer. That executor
 * branches on the source: an extension resolves its declared super types one by one. Any other
 * type is walked through SwiftTypeFullAncestorsSearch.processSuperMembers, skipping the source
 * itself. SearchParameters carries the source symbol and the project used for resolution.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public final class SwiftTypeDirectAncestorsSearch extends QueryFactory<SwiftTypeSymbol, SwiftTypeDirectAncestorsSearch.SearchParameters> {

  public static class SearchParameters {

    @NotNull
    private final SwiftTypeSymbol mySourceSymbol;

    @NotNull
    private final Project myProject;

    public SearchParameters(@NotNull SwiftTypeSymbol sourceSymbol, @NotNull Project project) {
      mySourceSymbol = sourceSymbol;
      myProject = project;
    }

    @NotNull
    public SwiftTypeSymbol getSourceSymbol() {
      return mySourceSymbol;
    }
  }

  private static final SwiftTypeDirectAncestorsSearch INSTANCE = new SwiftTypeDirectAncestorsSearch();

  static {
    // The executor is registered as the class initializes, before any search call can create a
    // query, so every query has the default behaviour.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }

  public static Query<SwiftTypeSymbol> search(SearchParameters searchParameters) {
    return INSTANCE.createQuery(searchParameters);
  }

  private SwiftTypeDirectAncestorsSearch() {
  }

  private static class DefaultExecutor extends QueryExecutorBase<SwiftTypeSymbol, SearchParameters> {

    @Override
    public void processQuery(@NotNull SearchParameters parameters, @NotNull Processor<? super SwiftTypeSymbol> consumer) {
      SwiftTypeSymbol sourceSymbol = parameters.getSourceSymbol();
      if (sourceSymbol instanceof SwiftExtensionSymbol) {
        processExtension((SwiftExtensionSymbol)sourceSymbol, consumer, parameters.myProject);
      }
      else {
        processType(sourceSymbol, consumer, parameters.myProject);
      }
    }

    private static void processExtension(@NotNull SwiftExtensionSymbol sourceSymbol, @NotNull Processor<? super SwiftTypeSymbol> consumer, @NotNull Project project) {
      for (SwiftClassType baseType : sourceSymbol.getSuperTypes(project)) {
        SwiftTypeSymbol baseClass = SwiftTypeUtil.resolveClassTypeSymbol(baseType);
        // Super types that fail to resolve to a symbol are skipped silently. A false result from
        // the consumer ends the loop early, so later super types are not resolved.
        if (baseClass != null && !consumer.process(baseClass)) {
          return;
        }
      }
    }

    private static void processType(SwiftTypeSymbol sourceSymbol,
                                    @NotNull Processor<? super SwiftTypeSymbol> consumer,
                                    @NotNull Project project) {
      // The false flag is forwarded unchanged to processSuperMembers.
      SwiftTypeFullAncestorsSearch.processSuperMembers(sourceSymbol, SwiftContext.of(sourceSymbol, project), false, (symbol, data) -> {
        // the source symbol itself is skipped
        if (!sourceSymbol.equals(symbol)) {
          consumer.process(symbol);
          return false;
        }
        return true;
      });
    }
  }
}
