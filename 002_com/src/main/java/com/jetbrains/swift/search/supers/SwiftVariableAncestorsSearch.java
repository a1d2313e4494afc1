/*
 * Finds the properties in supertypes that a given property overrides or implements. It searches
 * field declarations only and uses an inheritance check as the filter.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.util.PairProcessor;
import com.intellij.util.Query;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SwiftVariableAncestorsSearch extends SwiftMemberAncestorsSearch<SwiftPropertySymbol> {

    public static final PairProcessor<SwiftPropertySymbol, SwiftPropertySymbol> VARIABLE_FILTER =
        (base, impl) -> SwiftSearchUtil.checkInheriting(base, impl);

    public static SearchParameters<SwiftPropertySymbol> getParameters(@NotNull SwiftPropertySymbol sourceSymbol, boolean isDeepSearch) {
        // Every property is searched as the field kind, whatever its own declaration kind is.
        EnumSet<SwiftDeclarationKind> declarationKinds = EnumSet.of(SwiftDeclarationKind.field);
        // The caller chooses between stopping at the first accepted ancestor and collecting all of
        // them.
        return new SearchParameters<>(sourceSymbol, declarationKinds, VARIABLE_FILTER, isDeepSearch);
    }

    private SwiftVariableAncestorsSearch() {}

    public static Query<SwiftPropertySymbol> search(SearchParameters<SwiftPropertySymbol> searchParameters) {
        return searchInner(searchParameters);
    }
}
