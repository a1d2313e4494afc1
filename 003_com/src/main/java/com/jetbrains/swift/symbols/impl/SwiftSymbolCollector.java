/*
 * Collects every symbol passed to process into the caller's list if it is an instance of the given
 * class, and logs an error for any other symbol; it never stops the traversal.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftSymbolCollector implements Processor<OCSymbol> {
  private final List<Object> myItems;
  private final Class<?> myClass;

  public <T> SwiftSymbolCollector(@NotNull List<? super T> items, @NotNull Class<T> aClass) {
    //noinspection unchecked
    myItems = (List)items;
    myClass = aClass;
  }

  @Override
  public boolean process(OCSymbol symbol) {
    if (myClass.isInstance(symbol)) {
      myItems.add(symbol);
    }
    else {
      OCLog.LOG.error("incompatible symbol: " + symbol);
    }
    return true;
  }
}
