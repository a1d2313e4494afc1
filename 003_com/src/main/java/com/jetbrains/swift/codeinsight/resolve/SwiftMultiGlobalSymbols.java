/*
 * Merges several global symbol providers into one, grouping them by SymbolsOrigin. addProvider
 * files each incoming provider into a per-origin list, so the lists hold leaf providers rather
 * than other composites. Each process method walks origins in enum declaration order and, within
 * an origin, providers in the order they were added. It stops at the first provider that returns
 * false. The shared ProcessingContext's visit check guards every walk.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SwiftMultiGlobalSymbols implements SwiftGlobalSymbols {
  /**
   * A list is created only on the first write for its origin, so an origin with no providers has
   * no key. Adding the same provider twice stores it twice.
   */
  private final EnumMap<SymbolsOrigin, List<SwiftGlobalSymbols>> myProviders = new EnumMap<>(SymbolsOrigin.class);
  private final Object mySource;

  public SwiftMultiGlobalSymbols(Object source) {
    mySource = source;
  }

  public void addProvider(@NotNull SwiftGlobalSymbols provider) {
    // EMPTY is dropped so that it never takes a slot in any list.
    if (provider == EMPTY) {
      return;
    }

    // Another composite is flattened by copying its current per-origin entries, so providers added
    // to it later are not seen here. This branch also keeps getOrigin, which throws on a
    // composite, from ever being called by addProvider.
    if (provider instanceof SwiftMultiGlobalSymbols) {
      for (Map.Entry<SymbolsOrigin, List<SwiftGlobalSymbols>> entry : ((SwiftMultiGlobalSymbols)provider).myProviders.entrySet()) {
        getProvidersForWrite(entry.getKey()).addAll(entry.getValue());
      }
    }
    else if (provider instanceof SwiftAndBridgedSymbols) {
      // A Swift-plus-bridged provider is split, so its Swift half is walked under SWIFT and its
      // bridged half under OBJC.
      getProvidersForWrite(SymbolsOrigin.SWIFT).add(((SwiftAndBridgedSymbols)provider).getSwiftSymbols());
      getProvidersForWrite(SymbolsOrigin.OBJC).add(((SwiftAndBridgedSymbols)provider).getBridgedSymbols());
    }
    else {
      SymbolsOrigin origin = provider.getOrigin();
      getProvidersForWrite(origin).add(provider);
    }
  }

  @Override
  public boolean process(@NotNull SwiftSymbolProcessor processor, @NotNull ProcessingContext context) {
    // When visit returns false, the walk is skipped and true is returned. Otherwise the result is
    // false as soon as any provider stops, and true once all have run. The three methods below
    // follow the same shape.
    return !context.visit(this) || ContainerUtil.process(SymbolsOrigin.values(), origin ->
                                                                                           ContainerUtil.process(getProviders(origin), symbols -> symbols.process(processor, context)));
  }

  @Override
  public boolean processSwiftOnly(@NotNull SwiftSymbolProcessor processor, @NotNull ProcessingContext context) {
    return !context.visit(this) || ContainerUtil.process(SymbolsOrigin.values(), origin ->
                                                                                           ContainerUtil.process(getProviders(origin), symbols -> symbols.processSwiftOnly(processor, context)));
  }

  @Override
  public boolean processExportedImports(@NotNull ProcessingContext context,
                                        @NotNull Processor<? super QualifiedName> processor) {
    return !context.visit(this) || ContainerUtil.process(SymbolsOrigin.values(), origin ->
                                                                                           ContainerUtil.process(getProviders(origin), symbols -> symbols.processExportedImports(context, processor)));
  }

  @Override
  public boolean processAllImports(@NotNull ProcessingContext context,
                                   @NotNull Processor<? super QualifiedName> processor) {
    return !context.visit(this) || ContainerUtil.process(SymbolsOrigin.values(), origin ->
                                                                                           ContainerUtil.process(getProviders(origin), symbols -> symbols.processAllImports(context, processor)));
  }

  @NotNull
  @Override
  public SymbolsOrigin getOrigin() {
    // A composite spans several origins and so has none of its own.
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public Object getSource() {
    return mySource;
  }

  private @NotNull List<SwiftGlobalSymbols> getProvidersForWrite(@NotNull SymbolsOrigin symbolsOrigin) {
    if (!myProviders.containsKey(symbolsOrigin))
      myProviders.put(symbolsOrigin, new ArrayList<>());
    return myProviders.get(symbolsOrigin);
  }

  /**
   * Reads fall back to an empty list instead of creating an entry, so processing never grows the
   * map.
   */
  private @NotNull List<SwiftGlobalSymbols> getProviders(@NotNull SymbolsOrigin symbolsOrigin) {
    List<SwiftGlobalSymbols> providersList = myProviders.get(symbolsOrigin);
    return providersList != null ? providersList : Collections.emptyList();
  }
}
