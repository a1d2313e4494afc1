/*
 * A nominal Swift type with generic arguments. It resolves to a type symbol, either as a full
 * result or as a nullable symbol, and exposes its reference name and an optional member context.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftClassType extends SwiftType {
    SwiftClassType[] EMPTY_ARRAY = new SwiftClassType[0];

    @NotNull
    SwiftSymbolResult<? extends SwiftTypeSymbol> advancedResolve();

    @Nullable
    SwiftTypeSymbol resolveToSymbol();

    @NotNull
    List<SwiftType> getParameters();

    @Nullable
    SwiftMemberSymbol getContext();

    @NotNull
    String getReferenceName();
}
