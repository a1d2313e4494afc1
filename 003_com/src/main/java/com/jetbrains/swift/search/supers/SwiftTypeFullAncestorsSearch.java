/*
 * Finds the ancestors of a Swift type symbol as an IntelliJ query. search builds a query on one
 * shared factory whose executor is registered when the class loads. The executor walks supertypes
 * through processSuperMembers and the walker classes, and passes each distinct ancestor to the
 * caller's processor once, in the order it was found. An extension symbol is handled differently:
 * the types named in its own inheritance clause are resolved, the type it extends is left out, and
 * each remaining type is then expanded recursively.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalk;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SwiftTypeFullAncestorsSearch extends QueryFactory<SwiftTypeSymbol, SwiftTypeFullAncestorsSearch.SearchParameters> {
  /**
   * The single factory instance: the static registration and every search call use it, so the
   * executor is registered once per class load.
   */
  private static final SwiftTypeFullAncestorsSearch INSTANCE = new SwiftTypeFullAncestorsSearch();

  static {
    // Runs during class initialisation, which happens before search can create a query, so every
    // query created here has this executor.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }

  /**
   * The context supplies the project that is used to resolve the source symbol's declared
   * supertypes.
   */
  public static class SearchParameters {

    @NotNull final SwiftTypeSymbol mySourceSymbol;
    @NotNull final SwiftContext myContext;

    public SearchParameters(@NotNull SwiftTypeSymbol sourceSymbol,
                            @NotNull SwiftContext context) {
      mySourceSymbol = sourceSymbol;
      myContext = context;
    }

    @NotNull
    public SwiftTypeSymbol getSourceSymbol() {
      return mySourceSymbol;
    }

    @NotNull
    public SwiftContext getContext() {
      return myContext;
    }
  }

  public static Query<SwiftTypeSymbol> search(SearchParameters searchParameters) {
    return INSTANCE.createQuery(searchParameters);
  }

  private SwiftTypeFullAncestorsSearch() {
  }

  /**
   * Reports the supertypes of classSymbol to processor. Then, for an extension, it reports the
   * extension's protocols; for any other type, when processExtensions is true, it reports the
   * supertypes its extensions declare. Returns false when a step returns false.
   */
  static boolean processSuperMembers(@NotNull SwiftTypeSymbol classSymbol,
                                     @NotNull SwiftContext context,
                                     boolean processExtensions,
                                     @NotNull SymbolStateProcessor processor) {
    if (!processSuperTypes(SwiftTypeUtil.unwrapExtensionSymbol(classSymbol), context, processor)) {
      return false;
    }
    if (classSymbol instanceof SwiftExtensionSymbol) {
      if (!processExtensionProtocols((SwiftExtensionSymbol)classSymbol, context, processor)) {
        return false;
      }
    }
    else if (processExtensions && !processExtensions(classSymbol, context, processor)) {
      return false;
    }
    return true;
  }

  private static boolean processExtensionProtocols(@NotNull SwiftExtensionSymbol classSymbol,
                                                   @NotNull SwiftContext context,
                                                   @NotNull SymbolStateProcessor processor) {
    SwiftTypeSymbol extensionBaseClass = classSymbol.resolveBaseTypeSymbol();
    // If the extended type is a protocol, only that protocol is reported; otherwise the
    // extension's own supertypes are walked.
    if (extensionBaseClass instanceof SwiftProtocolSymbol) {
      return processor.process(extensionBaseClass, ResolveState.initial());
    }
    return processSuperTypes(classSymbol, context, processor);
  }

  private static boolean processSuperTypes(@NotNull SwiftTypeSymbol classSymbol,
                                           @NotNull SwiftContext context,
                                           @NotNull SymbolStateProcessor processor) {
    // The overridden walk skips extensions of classSymbol itself. processClassSymbol then returns
    // true whatever the inner call returns, so the walk moves on past each symbol it reaches.
    return new SwiftSuperTypesWalker(context, processor) {
      @NotNull
      @Override
      protected SwiftSuperTypesWalk createWalk() {
        return new SwiftSuperTypesWalk(this) {
          @Override
          public boolean processClassSymbol(@NotNull SwiftTypeSymbol symbol, @NotNull ResolveState state) {
            // extensions of the walked type itself are not descended into
            if (symbol instanceof SwiftExtensionSymbol &&
                classSymbol.equals(((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol())) {
              return true;
            }
            super.processClassSymbol(symbol, state);
            return true;
          }
        };
      }
    }.walkExtensionsAndSuperTypes(classSymbol, ResolveState.initial());
  }

  private static boolean processExtensions(@NotNull SwiftTypeSymbol classSymbol,
                                           @NotNull SwiftContext context,
                                           @NotNull SymbolStateProcessor processor) {
    // Each extension is expanded with processExtensions false, so the extensions of the types it
    // reaches are not walked in turn. Returning true lets the walker visit every extension.
    SymbolStateProcessor extensionProcessor = (symbol, state) -> {
      processSuperMembers(symbol, context, false, processor);
      return true;
    };
    // Only extensions that declare a supertype are visited; the others add no ancestors.
    return new SwiftSuperTypesWalker(context, extensionProcessor).onlyExtensions()
      .skipExtensionsWithoutSuperType()
      .walkExtensions(classSymbol, ResolveState.initial());
  }

  private static class DefaultExecutor extends QueryExecutorBase<SwiftTypeSymbol, SearchParameters> {
    @Override
    public void processQuery(@NotNull SearchParameters p, @NotNull Processor<? super SwiftTypeSymbol> consumer) {
      // The LinkedHashSet keeps the order of discovery and drops repeats. If A: P and A: B with B:
      // P, then P reaches the consumer once.
      Set<SwiftTypeSymbol> processedSymbols = new LinkedHashSet<>();
      processSymbol(p.getSourceSymbol(), p, symbol -> {
        if (processedSymbols.add(symbol)) {
          return consumer.process(symbol);
        }
        return true;
      });
    }

    private static boolean processSymbol(@NotNull SwiftTypeSymbol sourceSymbol,
                                         @NotNull SearchParameters p,
                                         @NotNull Processor<SwiftTypeSymbol> consumer) {
      if (sourceSymbol instanceof SwiftExtensionSymbol) {
        final SwiftTypeSymbol extensionBaseSymbol = ((SwiftExtensionSymbol)sourceSymbol).resolveBaseTypeSymbol();
        Set<SwiftTypeSymbol> collectedSymbols = new LinkedHashSet<>();
        // For an extension of T declared as X: P, Q, P and Q are reported first and then expanded.
        // An entry that resolves to T itself (compared by identity) or to nothing is skipped.
        for (SwiftClassType superType : sourceSymbol.getSuperTypes(p.myContext.getProject())) {
          SwiftTypeSymbol resolvedSymbol = SwiftTypeUtil.resolveClassTypeSymbol(superType);
          if (resolvedSymbol == extensionBaseSymbol || resolvedSymbol == null) continue;
          if (collectedSymbols.add(resolvedSymbol)) {
            if (!consumer.process(resolvedSymbol)) return false;
          }
        }
        // Recursion starts only after all direct supertypes are reported, so direct ancestors come
        // before deeper ones.
        for (SwiftTypeSymbol symbol : collectedSymbols) {
          if (!processSymbol(symbol, p, consumer)) return false;
        }
        return true;
      }

      return processSuperMembers(sourceSymbol, p.getContext(), false, (symbol, state) -> {
        // The walk can reach the source symbol itself; it is filtered out so a type is never
        // reported as its own ancestor.
        if (!sourceSymbol.equals(symbol)) {
          return consumer.process(symbol);
        }
        return true;
      });
    }
  }
}
