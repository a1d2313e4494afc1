/*
 * Defines how a list of resolve results is narrowed, with ID as a pass-through strategy, and the
 * ResolveState levels that record how far a result has been checked.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @see SwiftTypeFilteringStrategy
 */
public interface SwiftFilteringStrategy<Symbol extends SwiftSymbol> {

  /**
   * Identity strategy: it returns the same list object for any input and any state, so filtering
   * with it changes nothing.
   */
  SwiftFilteringStrategy<SwiftSymbol> ID = new SwiftFilteringStrategy<SwiftSymbol>() {
    @Override
    @NotNull
    public <Result extends SwiftSymbolResult<? extends SwiftSymbol>>
    List<? extends Result> filterResults(@NotNull List<? extends Result> results, @NotNull ResolveState resolveState) {
      return results;
    }
  };

  @NotNull
  <Result extends SwiftSymbolResult<? extends Symbol>>
  List<? extends Result> filterResults(@NotNull List<? extends Result> results, @NotNull ResolveState resolveState);

  // Invalid < Incomplete < FullyChecked < ArgumentsOnlyChecked

  enum ResolveState {
    invalid, incomplete, fullyChecked, argumentsOnlyChecked;

    public boolean isValid() {
      // Only the two checked states count as valid; invalid and incomplete do not.
      return this == fullyChecked || this == argumentsOnlyChecked;
    }
  }
}
