/*
 * Represents the void type as a sequence with no items: it has a zero item count, visits nothing
 * when processed and resolves to itself. Tuple-argument mapping succeeds only when the arguments
 * are this very instance, giving an empty parameter map that carries the caller's initial state.
 * Equality compares resolved types by identity.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftVoidTypeImpl implements SwiftVoidType {

    @Override
    public boolean processItems(@NotNull SwiftSymbolProcessor processor) {
        return true;
    }

    @Override
    public int itemCount() {
        return 0;
    }

    @Override
    @NotNull
    public SwiftTupleType.Producer getProducer() {
        return SwiftTupleType.Producer.Other;
    }

    @Override
    @NotNull
    public List<SwiftSequencedType.Item> getItems() {
        return Collections.emptyList();
    }

    @Override
    @NotNull
    public SwiftSequencedType.Item get(int index) {
        // No index is valid because itemCount is 0, so callers must check the count or use
        // getItems before asking for an item.
        throw new UnsupportedOperationException("Void type does not have any items, sorry.");
    }

    @Nullable
    @Override
    public <State> SwiftCallArgumentMap<State> mapTupleArguments(@NotNull SwiftTupleType arguments, @NotNull SwiftContext context, @NotNull SwiftTypeCheckerWithVariance<State> assignabilityChecker, @NotNull State initialState, boolean partial) {
        // This is an identity check, not equals, so any other arguments object gives null, meaning
        // no mapping, even one that would compare equal.
        return arguments == this ? new SwiftCallArgumentMap.EmptyParamMap<>(initialState) : null;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitVoidType(this);
    }

    @Override
    @NotNull
    public SwiftType resolveType() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SwiftType)) return false;
        final SwiftType type = (SwiftType) o;
        // Another type counts as equal when it resolves to this exact instance, so a type that
        // resolves to void compares equal to it.
        return this == type.resolveType();
    }

}
