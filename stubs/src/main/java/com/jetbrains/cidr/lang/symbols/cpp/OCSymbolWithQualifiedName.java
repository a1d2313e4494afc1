// Stand-in for the C-family engine: a symbol that has a (possibly namespace-qualified) name of its own.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCSymbolWithQualifiedName<T extends OCSymbol> extends OCSymbol {
  OCQualifiedName getQualifiedName();

  /** The qualified name with aliases resolved; no aliases are resolved here. */
  default OCQualifiedName getResolvedQualifiedName() {
    return getQualifiedName();
  }

  default boolean isStatic() {
    return false;
  }
}
