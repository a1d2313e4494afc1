/*
 * Declares a lookup of the extensions that belong to a Swift type symbol, handed one at a time to
 * a processor. A predicate picks which unresolved extensions may be resolved first. A no-op
 * instance is also provided.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.Processor;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftExtensions {
  default boolean processExtensions(@NotNull SwiftTypeSymbol symbol, @NotNull Processor<? super SwiftExtensionSymbol> processor) {
    // An always-true predicate lets every unknown extension be resolved before the processor runs.
    return processExtensions(symbol, Conditions.alwaysTrue(), processor);
  }

  /**
   * Unknown extensions rejected by the predicate are skipped and not resolved.
   */
  boolean processExtensions(@NotNull SwiftTypeSymbol symbol,
                            @NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate,
                            @NotNull Processor<? super SwiftExtensionSymbol> processor);

  @NotNull
  static SwiftExtensions empty() {
    // Reports success, as a completed walk would, without ever calling the processor.
    return (symbol, unknownExtensionPredicate, processor) -> true;
  }
}
