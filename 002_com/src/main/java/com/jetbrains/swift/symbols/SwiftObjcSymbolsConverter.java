package com.jetbrains.swift.symbols;

import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public interface SwiftObjcSymbolsConverter {
  /**
   * Feeds symbols to processor, which returns false to stop the walk.
   */
  boolean processSymbols(@NotNull Processor<? super SwiftSymbol> processor);
}
