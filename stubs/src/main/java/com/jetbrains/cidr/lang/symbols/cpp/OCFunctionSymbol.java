// Stand-in for the C-family engine: a C function, with its parameters.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Collections;
import java.util.List;

public interface OCFunctionSymbol extends OCSymbol {
  /** The function type of the function (null when the symbol has no type). */
  @Override
  default com.jetbrains.cidr.lang.types.OCFunctionType getType() {
    OCType type = OCSymbol.super.getType();
    return type instanceof com.jetbrains.cidr.lang.types.OCFunctionType ? (com.jetbrains.cidr.lang.types.OCFunctionType)type : null;
  }

  @Override
  default OCSymbolWithQualifiedName getParent() {
    return null;
  }

  default List<OCDeclaratorSymbol> getParameterSymbols() {
    return Collections.emptyList();
  }

  default OCType getReturnType(com.intellij.openapi.project.Project project) {
    return getType();
  }

  /** The qualified name with aliases resolved: the function's name (the stand-in keeps no enclosing scopes). */
  default com.jetbrains.cidr.lang.symbols.OCQualifiedName getResolvedQualifiedName() {
    return com.jetbrains.cidr.lang.symbols.OCQualifiedName.with(getName());
  }

  default boolean isVararg() {
    return false;
  }

  default boolean isStatic() {
    return false;
  }
}
