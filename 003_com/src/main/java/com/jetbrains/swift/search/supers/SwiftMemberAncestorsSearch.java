/*
 * Finds the members that a Swift member overrides or implements in the supertypes of its
 * containing type, and passes them to a consumer. One shared factory instance gets DefaultExecutor
 * registered at class initialisation, and searchInner turns SearchParameters into a query that
 * this executor answers. The executor walks the super members of the containing type and feeds
 * each ancestor's members through a name-and-kind symbol processor. That processor drops
 * candidates by static-ness, caller filter, synthetic initializer and accessibility before the
 * consumer sees them.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.Condition;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SwiftMemberAncestorsSearch<P extends SwiftMemberSymbol, R extends SwiftMemberSymbol>
  extends QueryFactory<R, SwiftMemberAncestorsSearch.SearchParameters<P, R>> {

  /**
   * Inputs of one search: the member searched from, the declaration kinds a candidate may have, a
   * filter called with (candidate, source), and whether to keep going after a match is accepted.
   */
  public static class SearchParameters<P extends SwiftMemberSymbol, R extends SwiftMemberSymbol> {
    @NotNull
    private final P mySourceSymbol;
    @NotNull
    private final EnumSet<SwiftDeclarationKind> myExpectedKinds;
    @NotNull
    private final PairProcessor<R, P> myFilter;
    /**
     * When false, the search ends at the first candidate the consumer accepts.
     */
    private final boolean myIsDeepSearch;

    public SearchParameters(@NotNull P sourceSymbol,
                            @NotNull EnumSet<SwiftDeclarationKind> expectedKinds,
                            @NotNull PairProcessor<R, P> filter,
                            boolean isDeepSearch) {
      mySourceSymbol = sourceSymbol;
      myExpectedKinds = expectedKinds;
      myFilter = filter;
      myIsDeepSearch = isDeepSearch;
    }

    @NotNull
    public P getSourceSymbol() {
      return mySourceSymbol;
    }

    @NotNull
    public EnumSet<SwiftDeclarationKind> getExpectedKinds() {
      return myExpectedKinds;
    }

    @NotNull
    public PairProcessor<R, P> getFilter() {
      return myFilter;
    }

    public boolean isDeepSearch() {
      return myIsDeepSearch;
    }
  }

  /**
   * Shared factory that searchInner queries; its executor is registered once, when the class is
   * initialised.
   */
  private static final SwiftMemberAncestorsSearch<SwiftMemberSymbol, SwiftMemberSymbol> INSTANCE;
  static {
    INSTANCE = new SwiftMemberAncestorsSearch<>();
    INSTANCE.registerExecutor(new DefaultExecutor<>());
  }

  protected static <P extends SwiftMemberSymbol, R extends SwiftMemberSymbol>
    Query<R> searchInner(SearchParameters<P, R> findMethodsParameters) {
    return INSTANCE.createQuery(findMethodsParameters);
  }

  protected SwiftMemberAncestorsSearch() {
  }

  private static class DefaultExecutor<P extends SwiftMemberSymbol,
                                       R extends SwiftMemberSymbol> extends QueryExecutorBase<R, SearchParameters<P, R>> {
    @Override
    public void processQuery(@NotNull SearchParameters<P, R> p, @NotNull Processor<? super R> consumer) {
      P sourceSymbol = p.getSourceSymbol();
      SwiftTypeSymbol originalContainingClass = sourceSymbol.getContainingTypeSymbol();
      // A member with no containing type yields no results.
      if (originalContainingClass == null) return; //some anonymous stuff
      // An extension is replaced by the type it extends, which later serves as 'Self' and as the
      // place for access checks.
      SwiftTypeSymbol classSymbol = SwiftTypeUtil.unwrapExtensionSymbol(originalContainingClass);
      // True only when the search starts inside an extension of a protocol; in that case the
      // protocol itself is not skipped below.
      final boolean isProtocolExtension = originalContainingClass instanceof SwiftExtensionSymbol && (classSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration);

      final Condition<SwiftSymbol> staticChecker = SwiftSearchUtil.getStaticChecker(sourceSymbol);

      // Candidates must have the source member's name and one of the expected kinds, and are
      // looked up from the source's place.
      SwiftSymbolProcessor smProcessor = SwiftSymbolProcessor.create(sourceSymbol.getName(),
                                                                     SwiftPlace.of(sourceSymbol),
                                                                     p.getExpectedKinds(),
                                                                     candidate -> {
        // Each rejection returns true, so scanning moves on to the next candidate instead of
        // ending the search.
        SwiftMemberSymbol baseSymbol = (SwiftMemberSymbol)candidate;
        if (!staticChecker.value(baseSymbol)) return true;
        if (!p.getFilter().process(baseSymbol, sourceSymbol)) return true;
        if (SwiftSearchUtil.isSyntheticInitializer(baseSymbol)) return true;
        if (!SwiftAccessControlUtils.isAccessibleFrom(baseSymbol, classSymbol)) return true;
        // If the consumer accepts, the search continues only when it is deep. If the consumer
        // refuses, false is returned, which halts this type's member scan and the ancestor walk.
        if (consumer.process(baseSymbol)) {
          return p.isDeepSearch();
        }
        return false;
      });
      SwiftTypeFullAncestorsSearch.processSuperMembers(originalContainingClass, SwiftContext.of(classSymbol), true, (symbol, state) -> {
        SwiftSubstitutor subst = state.get(SwiftSubstitutor.KEY);
        // Put the containing class explicitly as 'Self' into the substitutor.
        state = state.put(SwiftSubstitutor.KEY, subst.setSelves(classSymbol));

        // Skip the containing class itself (unless searching from a protocol extension) and protocol extensions.
        final boolean shouldSkipClass = classSymbol.equals(symbol) && !isProtocolExtension || SwiftTypeUtil.isProtocolExtension(symbol);
        // A skipped type returns true, so the ancestor walk continues past it.
        return shouldSkipClass || symbol.processMembers(smProcessor, state);
      });
    }
  }
}
