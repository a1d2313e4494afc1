// Stand-in for the C-family engine: members whose names are worked out only when asked for.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol;

public interface OCLazyNamedSymbolCollection {
  void add(OCLazyNamedSymbol symbol);

  /** The symbols with the name (all when null) that are of the given class (any when null), until the processor returns false. */
  <T> boolean process(Processor<? super T> processor, String name, Class<? extends T> kind);
}
