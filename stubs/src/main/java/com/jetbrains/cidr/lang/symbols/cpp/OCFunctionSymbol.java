// Stand-in for the C-family engine: a C function, with its parameters.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Collections;
import java.util.List;

public interface OCFunctionSymbol extends OCSymbolWithQualifiedName<OCFunctionSymbol> {
  /** The function's name (the stand-in keeps no enclosing scopes). */
  @Override
  default com.jetbrains.cidr.lang.symbols.OCQualifiedName getQualifiedName() {
    return com.jetbrains.cidr.lang.symbols.OCQualifiedName.with(getName());
  }

  /** A function declared `friend` in a class: no C++ declarations are built here. */
  default boolean isFriendFunction() {
    return false;
  }

  /** An overloaded C++ operator (named operator...). */
  default boolean isCppOperator() {
    String name = getName();
    return name != null && name.startsWith("operator") && name.length() > "operator".length()
           && !Character.isJavaIdentifierPart(name.charAt("operator".length()));
  }

  /** Seen only in its own file (static or in an anonymous namespace): no C++ declarations are built here. */
  default boolean isLocalInFile() {
    return false;
  }

  /** The function type of the function (null when the symbol has no type). */
  @Override
  default com.jetbrains.cidr.lang.types.OCFunctionType getType() {
    OCType type = OCSymbolWithQualifiedName.super.getType();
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

  /** The qualified name with aliases resolved (no aliases are resolved here). */
  @Override
  default com.jetbrains.cidr.lang.symbols.OCQualifiedName getResolvedQualifiedName() {
    return getQualifiedName();
  }

  default boolean isVararg() {
    return false;
  }

  default boolean isStatic() {
    return false;
  }

  /** The function's return type. */
  default OCType getEffectiveType() {
    com.jetbrains.cidr.lang.types.OCFunctionType type = getType();
    return type != null ? type.getReturnType() : com.jetbrains.cidr.lang.types.OCUnknownType.INSTANCE;
  }

  default OCType getResolvedType() {
    return getType();
  }

  /** The declaration or definition of the function in its file, or null. */
  default com.jetbrains.cidr.lang.psi.OCFunctionPredefinition locateFunctionDefinition() {
    com.intellij.psi.PsiElement definition = locateDefinition();
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(definition, com.jetbrains.cidr.lang.psi.OCFunctionPredefinition.class, false);
  }
}
