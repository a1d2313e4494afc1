/*
 * Resolves Swift operator symbols by name, searching only the single declaration kind the caller
 * passes in.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftOperatorResolverProcessor extends SwiftResolverProcessor<SwiftOperatorSymbol> {
    public SwiftOperatorResolverProcessor(@Nullable String targetName, @NotNull SwiftPlace context, @NotNull SwiftDeclarationKind kind) {
        // EnumSet.of builds a set holding exactly the given kind, so each processor matches just
        // one operator kind.
        super(targetName, context, EnumSet.of(kind));
    }
}
