package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An initializer declared in source; its declared type is {@code (params) -> Self}.
 */
public class SwiftInitializerSymbolImpl extends SwiftCallableSymbolImpl implements SwiftInitializerSymbol {

  public SwiftInitializerSymbolImpl(@NotNull SymbolProps props) {
    super(props);

  }

  @Deprecated
  public SwiftInitializerSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @Override
  public boolean hasImplicitSelfParameter() {
    return false;
  }

  @NotNull
  @Override
  public com.jetbrains.swift.psi.types.SwiftFunctionType getSwiftDeclaredType() {
    return super.getSwiftDeclaredType();
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }
}
