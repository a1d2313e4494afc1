/*
 * Declares a reference that resolves its callable symbols up to a given argument position, can
 * compute expected types, and reports each list of results to a processor.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCallableReference<T extends SwiftSymbol> extends SwiftReference<T>{
  boolean multiResolve(@Nullable String subExpressionName,
                       int position,
                       boolean calculateExpectedTypes,
                       @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends T>>> processor);
}
