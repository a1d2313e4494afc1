/*
 * Finds the associated type or type alias declarations in supertypes that match a given type
 * symbol. It fills in search parameters for the shared member ancestor search and runs that
 * search.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.util.PairProcessor;
import com.intellij.util.Query;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SwiftAssociatedTypeAncestorsSearch extends SwiftMemberAncestorsSearch<SwiftTypeSymbol> {

    /**
     * The executor calls this with the candidate as base and the source symbol as impl. The result
     * therefore depends only on whether the source is an associated type or a type alias, and the
     * candidate is ignored.
     */
    private static final PairProcessor<SwiftTypeSymbol, SwiftTypeSymbol> ASSOCIATED_TYPE_FILTER =
            (base, impl) -> impl instanceof SwiftAssociatedTypeSymbol || impl instanceof SwiftTypeAliasSymbol;

    public static SearchParameters<SwiftTypeSymbol> getParameters(@NotNull SwiftTypeSymbol sourceSymbol) {
        EnumSet<SwiftDeclarationKind> declarationKinds = EnumSet.of(SwiftDeclarationKind.associatedType, SwiftDeclarationKind.typeAlias);
        // Deep search is off, so the walk ends at the first match the consumer accepts.
        return new SearchParameters<>(sourceSymbol, declarationKinds, ASSOCIATED_TYPE_FILTER, false);
    }

    /**
     * The class is used only through its static methods.
     */
    private SwiftAssociatedTypeAncestorsSearch() {}

    public static Query<SwiftTypeSymbol> search(SearchParameters<SwiftTypeSymbol> searchParameters) {
        return searchInner(searchParameters);
    }
}
