/*
 * A reference element that can resolve to several symbols, with a default method that gathers all
 * results into one list.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessorKt;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftCallableReferenceElement<T extends SwiftSymbol> extends SwiftReferenceElement<T>
{
  @NotNull
  default List<? extends SwiftSymbolResult<? extends T>> multiResolveReference(boolean incompleteName,
                                                                               int checkUpToArgument, boolean checkTypes)
  {
    List<SwiftSymbolResult<? extends T>> resolveResults = new ArrayList<>();
    // The processor is built from the incomplete-name, type-check and argument-limit settings. Its
    // callback appends each batch of results to the local list and always returns true.
    multiResolveReference(SwiftResultProcessorKt.newResultProcessor(incompleteName, checkTypes, checkUpToArgument, (result) -> {
      resolveResults.addAll(result);
      return true;
    }));

    return resolveResults;
  }
}
