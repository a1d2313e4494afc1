// Stand-in for the C-family engine: a list of lazily named symbols, looked up by the name each gives when asked.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol;

import java.util.ArrayList;
import java.util.List;

public class OCSimpleLazyNamedSymbolCollection implements OCLazyNamedSymbolCollection {
  private List<OCLazyNamedSymbol> mySymbols = new ArrayList<>();

  @Override
  public void add(OCLazyNamedSymbol symbol) {
    mySymbols.add(symbol);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> boolean process(Processor<? super T> processor, String name, Class<? extends T> kind) {
    for (OCLazyNamedSymbol symbol : mySymbols) {
      if (kind != null && !kind.isInstance(symbol)) continue;
      if (name != null && !name.equals(symbol.getName())) continue;
      if (!processor.process((T)symbol)) return false;
    }
    return true;
  }
}
