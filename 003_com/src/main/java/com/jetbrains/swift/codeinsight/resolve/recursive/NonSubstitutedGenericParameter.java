/*
 * Wraps a generic parameter symbol with no state of its own, passing the original to
 * GenericParameterWrapper.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import org.jetbrains.annotations.NotNull;

public final class NonSubstitutedGenericParameter extends GenericParameterWrapper {
    public NonSubstitutedGenericParameter(@NotNull SwiftGenericParameterSymbol original) {
        super(original);
    }
}
