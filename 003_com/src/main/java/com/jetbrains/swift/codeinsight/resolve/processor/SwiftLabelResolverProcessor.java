/*
 * Resolves Swift label symbols by name from a given place, limiting the search to the label
 * declaration kinds that the base resolver processor defines.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftLabelSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLabelResolverProcessor extends SwiftResolverProcessor<SwiftLabelSymbol> {
    public SwiftLabelResolverProcessor(@Nullable String targetName, @NotNull SwiftPlace context) {
        super(targetName, context, LABEL_KINDS);
    }
}
