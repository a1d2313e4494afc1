/*
 * Post-processes a list of resolve results: filterResults takes the results and a validResults
 * flag and returns the ones to keep.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftFilteringStrategy<T extends SwiftSymbol> {

  /**
   * Identity strategy: returns the input list unchanged and ignores validResults.
   */
  SwiftFilteringStrategy<SwiftSymbol> ID = new SwiftFilteringStrategy<SwiftSymbol>() {
    @NotNull
    @Override
    public <E extends SwiftSymbol> List<? extends SwiftSymbolResult<? extends E>> filterResults(@NotNull List<? extends SwiftSymbolResult<? extends E>> results, boolean validResults) {
      //noinspection ConstantConditions
      return results;
    }
  };

  @NotNull
  <E extends T> List<? extends SwiftSymbolResult<? extends E>> filterResults(@NotNull List<? extends SwiftSymbolResult<? extends E>> results, boolean validResults);
}
