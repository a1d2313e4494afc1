// Stand-in for the C-family engine: a C function, with its parameters.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Collections;
import java.util.List;

public interface OCFunctionSymbol extends OCSymbol {
  default List<OCDeclaratorSymbol> getParameterSymbols() {
    return Collections.emptyList();
  }

  default OCType getReturnType(com.intellij.openapi.project.Project project) {
    return getType();
  }

  default boolean isVararg() {
    return false;
  }

  default boolean isStatic() {
    return false;
  }
}
