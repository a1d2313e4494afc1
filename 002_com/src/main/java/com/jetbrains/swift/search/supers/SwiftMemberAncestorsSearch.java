/*
 * A single shared query factory that walks the supertypes of a member's containing type and
 * reports matching members found there. Subclasses build SearchParameters and call searchInner,
 * and every query runs through the one DefaultExecutor registered in the static initializer. When
 * the member sits in an extension, the executor starts from the extended type. It skips the
 * starting type itself, unless it is a protocol extension, and it skips any protocol extension it
 * meets. Each candidate must pass the static check, the parameter filter, the synthetic
 * initializer check and the access check from the starting type.
 */
package com.jetbrains.swift.search.supers;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.ResolveState;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SwiftMemberAncestorsSearch<T> extends QueryFactory<T, SwiftMemberAncestorsSearch.SearchParameters> {

    /**
     * This raw instance is shared by every subclass search; its executor is registered once, when
     * the class is initialized.
     */
    protected static final SwiftMemberAncestorsSearch INSTANCE = new SwiftMemberAncestorsSearch();

    static {
        INSTANCE.registerExecutor(new DefaultExecutor());
    }

    public static class SearchParameters<T extends SwiftMemberSymbol> {

        @NotNull
        private final T mySourceSymbol;
        @NotNull
        private final EnumSet<SwiftDeclarationKind> myExpectedKinds;
        @NotNull
        private final PairProcessor<T, T> myFilter;
        /**
         * When false, the walk stops after the first candidate the consumer accepts; when true, it
         * keeps collecting.
         */
        private final boolean myIsDeepSearch;
        
        public SearchParameters(@NotNull T sourceSymbol,
                @NotNull EnumSet<SwiftDeclarationKind> expectedKinds,
                @NotNull PairProcessor<T, T> filter, boolean isDeepSearch) {
            mySourceSymbol = sourceSymbol;
            myExpectedKinds = expectedKinds;
            myFilter = filter;
            myIsDeepSearch = isDeepSearch;
        }

        @NotNull
        public T getSourceSymbol() {
            return mySourceSymbol;
        }

        @NotNull
        public EnumSet<SwiftDeclarationKind> getExpectedKinds() {
            return myExpectedKinds;
        }

        @NotNull
        public PairProcessor<T, T> getFilter() {
            return myFilter;
        }

        public boolean isDeepSearch() {
            return myIsDeepSearch;
        }
    }

    /**
     * Each subclass search goes through this same instance, so all of them share one executor.
     */
    protected static <T extends SwiftMemberSymbol> Query<T> searchInner(SearchParameters<T> searchParameters) {
        return INSTANCE.createQuery(searchParameters);
    }

    protected SwiftMemberAncestorsSearch() {
    }

    private static class DefaultExecutor<T extends SwiftMemberSymbol> extends QueryExecutorBase<T, SearchParameters<T>> {

        @Override
        public void processQuery(@NotNull SearchParameters<T> searchParameters,
                @NotNull Processor<T> consumer) {

            T sourceSymbol = searchParameters.getSourceSymbol();

            boolean isProtocolExtension = false;
            SwiftTypeSymbol containingTypeSymbol = sourceSymbol.getContainingTypeSymbol();
            // A member declared in an extension is searched from the extended type; extending a
            // protocol is recorded, because it changes which types are skipped below.
            if (containingTypeSymbol instanceof SwiftExtensionSymbol) {
                final SwiftTypeSymbol baseSymbol = ((SwiftExtensionSymbol)containingTypeSymbol).getBaseTypeSymbol();

                // If the base cannot be resolved, the extension symbol itself stays as the
                // starting type.
                if (baseSymbol != null) {
                    containingTypeSymbol = baseSymbol;
                    isProtocolExtension = baseSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
                }
            }

            // These copies are effectively final, so the processor and the lambda below can
            // capture them.
            final boolean finalProtocolExtension = isProtocolExtension;
            final SwiftTypeSymbol classSymbol = containingTypeSymbol;

            // With no containing type there is nothing to walk, so the consumer is never called.
            if (classSymbol == null) return;

            Condition<SwiftSymbol> staticChecker = SwiftSearchUtil.getStaticChecker(sourceSymbol);

            // Built from the source's name, its file and the expected kinds; processImpl decides
            // on each candidate the processor passes on.
            final SwiftSymbolProcessor processor = new SwiftAbstractSymbolProcessor<T>(
                    sourceSymbol.getName(),
                    sourceSymbol.getContainingPsiFile(),
                    searchParameters.getExpectedKinds()
            ) {

                @Override
                protected boolean processImpl(@NotNull T baseSymbol, @NotNull ResolveState state) {
                    if (staticChecker.value(baseSymbol) &&
                            searchParameters.getFilter().process(baseSymbol, sourceSymbol) &&
                            !SwiftSearchUtil.isSyntheticInitializer(baseSymbol) &&
                            SwiftAccessControlUtils.isAccessibleFrom(baseSymbol, classSymbol)) {
                        // After a match is accepted, returning false ends the walk unless the
                        // search is deep. A consumer that returns false also ends the walk; any
                        // other rejection keeps the walk going.
                        return consumer.process(baseSymbol) && searchParameters.isDeepSearch();
                    }
                    // A rejected candidate lets the walk go on to later members and supertypes.
                    return true;
                }
            };

            SwiftTypeFullAncestorsSearch.processSuperMembers(classSymbol, classSymbol.getContainingPsiFile(), true, (symbol, state) -> {
                final SwiftSubstitutor s = state.get(SwiftSubstitutor.KEY);
                // Self in the substitutor is rebound to the starting type, so ancestor members are
                // resolved as seen from that type.
                state = state.put(SwiftSubstitutor.KEY, s.setSelf(classSymbol));

                // The starting type is skipped, so its own member is not reported as its ancestor.
                // For a protocol extension it is kept, because the protocol's own requirement is
                // then the ancestor. Protocol extensions met during the walk are always skipped.
                final boolean shouldSkipClass = classSymbol.equals(symbol) && !finalProtocolExtension || SwiftTypeUtil.isProtocolExtension(symbol);

                // Skipped types return true so the walk continues; otherwise the result of member
                // processing decides whether it goes on.
                return shouldSkipClass || symbol.processMembers(processor, state);
            });
        }
    }

}
