/*
 * A function symbol whose declaration kind and optional scope are fixed by the constructor. The
 * declared type and generic clause come from the callable base, and the kind decides whether the
 * function takes an implicit self.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function: global, local, method or operator function (the kind tells which).
 */
public class SwiftFunctionSymbolImpl extends SwiftCallableSymbolImpl implements SwiftFunctionSymbol {
  /**
   * The deprecated no-argument constructor keeps this global-function default; the main
   * constructor replaces it.
   */
  @NotNull private SwiftDeclarationKind myDeclarationKind = SwiftDeclarationKind.globalFunction;
  @Nullable private SwiftScope myScope;
  public SwiftFunctionSymbolImpl(@NotNull SymbolProps props, @NotNull SwiftDeclarationKind declarationKind, @Nullable SwiftScope scope) {
    super(props);
    myDeclarationKind = declarationKind;
    myScope = scope;
  }

  @Deprecated
  public SwiftFunctionSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return myDeclarationKind;
  }

  @Nullable
  @Override
  public SwiftScope getSwiftScope() {
    return myScope;
  }

  @Override
  public boolean hasImplicitSelfParameter() {
    // Only instance methods take an implicit self. `static func make()` in a type gives false, and
    // so does any global or local function.
    return myDeclarationKind == SwiftDeclarationKind.method && !isStatic();
  }

  @NotNull
  @Override
  public com.jetbrains.swift.psi.types.SwiftFunctionType getSwiftDeclaredType() {
    return super.getSwiftDeclaredType();
  }
}
