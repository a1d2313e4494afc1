/*
 * Represents a class deinitializer. It adds only its declaration kind to SwiftCallableSymbolImpl,
 * so its function type, generic clause, staticness and equality all come from that base.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code deinit} of a class.
 */
public class SwiftDeinitializerSymbolImpl extends SwiftCallableSymbolImpl implements SwiftDeinitializerSymbol {

  public SwiftDeinitializerSymbolImpl(@NotNull SymbolProps props) {
    super(props);

  }

  @Deprecated
  public SwiftDeinitializerSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.deinitializer;
  }

}
