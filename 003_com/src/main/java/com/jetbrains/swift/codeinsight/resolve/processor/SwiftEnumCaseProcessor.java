/*
 * Resolver processor fixed to enum case symbols, which needs only a name and a place.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEnumCaseProcessor extends SwiftResolverProcessor<SwiftEnumCaseSymbol> {
  public SwiftEnumCaseProcessor(@Nullable String name,
                                @NotNull SwiftPlace context) {
    // The kind set is always the inherited ENUM_CASES constant, so callers cannot widen it.
    super(name, context, ENUM_CASES);
  }
}
