/*
 * Finds the callables in supertypes that a given callable overrides or implements. It restricts
 * the search to the source's own declaration kind and uses an inheritance check as the filter.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.util.PairProcessor;
import com.intellij.util.Query;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SwiftMethodAncestorsSearch extends SwiftMemberAncestorsSearch<SwiftCallableSymbol> {

    public static final PairProcessor<SwiftCallableSymbol, SwiftCallableSymbol> METHOD_FILTER =
        (base, impl) -> SwiftSearchUtil.checkInheriting(base, impl);

    public static SearchParameters<SwiftCallableSymbol> getParameters(@NotNull SwiftCallableSymbol sourceSymbol, boolean isDeepSearch) {
        // Only candidates with the same declaration kind as the source are considered.
        EnumSet<SwiftDeclarationKind> declarationKinds = EnumSet.of(sourceSymbol.getDeclarationKind());
        // The caller chooses between stopping at the first accepted ancestor and collecting all of
        // them.
        return new SearchParameters<>(sourceSymbol, declarationKinds, METHOD_FILTER, isDeepSearch);
    }

    private SwiftMethodAncestorsSearch() {}

    public static Query<SwiftCallableSymbol> search(SearchParameters<SwiftCallableSymbol> searchParameters) {
        return searchInner(searchParameters);
    }
}
