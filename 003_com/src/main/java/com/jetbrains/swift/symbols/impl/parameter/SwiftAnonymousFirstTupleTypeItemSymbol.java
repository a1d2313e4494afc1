package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The first item of a tuple type when it has no label: reached as {@code t.0}.
 */
public class SwiftAnonymousFirstTupleTypeItemSymbol extends SwiftTupleTypeItemSymbolBase {
  public SwiftAnonymousFirstTupleTypeItemSymbol(@NotNull SymbolProps props, @NotNull SwiftType type) {
    super(props, type);
  }

  @Deprecated
  public SwiftAnonymousFirstTupleTypeItemSymbol() {
  }

  @Nullable
  @Override
  public String getExternalName() {
    return null;
  }

  @NotNull
  @Override
  public String getName() {
    return "0";
  }
}
