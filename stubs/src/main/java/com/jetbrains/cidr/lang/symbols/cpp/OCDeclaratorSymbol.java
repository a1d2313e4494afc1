// Stand-in for the C-family engine: a declared name of C code (variable, parameter, field, typedef, enum constant).
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCDeclaratorSymbol extends OCSymbol {
  default boolean isExtern() {
    return false;
  }

  default boolean isStatic() {
    return false;
  }
}
