/*
 * Turns Objective-C symbols into Swift symbols in one of three ways: streaming them to a processor
 * from an inclusion context, streaming them from one file's symbol table, or converting a single
 * top-level symbol.
 */
package com.jetbrains.swift.symbols;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftObjcSymbolsConverter {
  boolean processSymbols(@NotNull OCInclusionContext context, @NotNull Processor<? super SwiftSymbol> processor);

  boolean processTable(@NotNull FileSymbolTable table, @NotNull Processor<? super SwiftSymbol> processor);

  @Nullable
  SwiftSymbol convertTopLevelSymbol(@Nullable OCSymbol symbol);
}
