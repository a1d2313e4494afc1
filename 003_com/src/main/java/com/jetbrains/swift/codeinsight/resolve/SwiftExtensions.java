/*
 * Declares a lookup that feeds the extensions of a type symbol to a processor and returns whether
 * processing ran to the end.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.Processor;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftExtensions {
  default boolean processExtensions(@NotNull SwiftTypeSymbol symbol, @NotNull Processor<? super SwiftExtensionSymbol> processor) {
    return processExtensions(symbol, processor, Conditions.alwaysTrue());
  }

  /**
   * The predicate filters which not-yet-matched extensions an implementation examines; the
   * two-argument overload passes one that accepts every extension.
   */
  boolean processExtensions(@NotNull SwiftTypeSymbol symbol,
                            @NotNull Processor<? super SwiftExtensionSymbol> processor,
                            @NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate);
}
