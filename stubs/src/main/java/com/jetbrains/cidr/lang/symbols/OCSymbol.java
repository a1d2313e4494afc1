// Stand-in for the C-family engine: a symbol (declaration) of its symbol tables.
package com.jetbrains.cidr.lang.symbols;

public interface OCSymbol {
  default String getName() {
    return null;
  }

  default boolean isSynthetic() {
    return false;
  }

  default OCSymbolKind getKind() {
    return null;
  }

  default com.jetbrains.cidr.lang.types.OCType getType() {
    return null;
  }
}
