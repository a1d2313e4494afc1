/*
 * A type builder that first asks a supplied provider for a type and falls back to normal type
 * building when the provider has no answer.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OverridingBuilder<T> extends SwiftTypeBuilder<T> {
    final TypeProvider<? super T> myTypeProvider;

    OverridingBuilder(@NotNull TypeProvider<? super T> typeProvider, @NotNull SwiftSymbolBuilder<T> builder) {
        super(builder);
        myTypeProvider = typeProvider;
    }

    @Override
    @NotNull
    SwiftType buildType(@Nullable T type) {
        if (type != null) {
            SwiftType result = myTypeProvider.getType(type);
            // A null from the provider means it has no answer, and a null element skips the
            // provider entirely.
            if (result != null) return result;
        }
        return super.buildType(type);
    }
}
