package com.jetbrains.swift.symbols;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the Objective-C declarations of a header (or a module's headers) to Swift: converts them to Swift symbols
 * under their Swift names.
 */
public interface SwiftObjcSymbolsConverter {
  /**
   * Feeds the converted symbols of the file's tables in the context to the processor, which returns false to stop.
   */
  boolean processSymbols(@NotNull OCInclusionContext context, @NotNull Processor<? super SwiftSymbol> processor);

  /**
   * Feeds the converted symbols of one table (and the modules it imports) to the processor.
   */
  boolean processTable(@NotNull FileSymbolTable table, @NotNull Processor<? super SwiftSymbol> processor);

  /**
   * The Swift symbol of one top-level declaration (a class, protocol, function, ...); null where it has none.
   */
  @Nullable
  SwiftSymbol convertTopLevelSymbol(@Nullable OCSymbol symbol);
}
