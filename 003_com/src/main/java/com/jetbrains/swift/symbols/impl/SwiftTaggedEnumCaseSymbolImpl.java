package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An enum case with associated values: called as {@code .point(x: 1, y: 2)}; its declared type is {@code (params) -> Enum}.
 */
public class SwiftTaggedEnumCaseSymbolImpl extends SwiftCallableSymbolImpl implements SwiftTaggedEnumCaseSymbol {

  public SwiftTaggedEnumCaseSymbolImpl(@NotNull SymbolProps props) {
    super(props);

  }

  @Deprecated
  public SwiftTaggedEnumCaseSymbolImpl() {
  }

  /** The case's type: a function from its associated values to the enum. */
  public void setType(@NotNull SwiftFunctionType type) {
    setDeclaredType(type);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumCase;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.STATIC;
  }

  @Nullable
  @Override
  public com.jetbrains.swift.psi.SwiftExpression getInitializer() {
    return null;
  }
}
