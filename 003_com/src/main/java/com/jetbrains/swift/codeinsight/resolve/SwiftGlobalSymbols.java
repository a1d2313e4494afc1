/*
 * Defines a source of globally visible symbols that feeds symbols and imported module names to
 * processors. Each of these passes takes a ProcessingContext that records which sources were
 * already visited. EMPTY and empty() give one shared instance.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface SwiftGlobalSymbols {
  SwiftGlobalSymbols EMPTY = SwiftEmptyGlobalSymbols.INSTANCE;

  enum SymbolsOrigin {
    SWIFT, OBJC
  }

  boolean process(@NotNull SwiftSymbolProcessor processor, @NotNull SwiftGlobalSymbols.ProcessingContext context);

  /**
   * Does not include exported bridge headers
   */
  boolean processSwiftOnly(@NotNull SwiftSymbolProcessor processor, @NotNull SwiftGlobalSymbols.ProcessingContext context);

  boolean processExportedImports(@NotNull ProcessingContext context, @NotNull Processor<? super QualifiedName> processor);
  boolean processAllImports(@NotNull ProcessingContext context, @NotNull Processor<? super QualifiedName> processor);

  @NotNull
  SymbolsOrigin getOrigin();

  @NotNull
  Object getSource();

  static @NotNull SwiftGlobalSymbols empty() {
    return EMPTY;
  }

  /**
   * Share one context across a whole traversal so that a source reached more than once is
   * recognised as already visited.
   */
  class ProcessingContext {
    private final Set<SwiftGlobalSymbols> myVisited = new HashSet<>();

    public boolean visit(@NotNull SwiftGlobalSymbols globalSymbols) {
      // Returns true only on the first visit of an instance; any later visit of an equal object
      // returns false.
      return myVisited.add(globalSymbols);
    }
  }
}
