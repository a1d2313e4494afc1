package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property declaration as a whole ({@code var a, b: Int} or a pattern binding): the member context of what is
 * built inside it (accessors, initializer closures) when it declares no single property.
 */
public class SwiftPropertyDeclarationSymbol extends SwiftSymbolImpl implements SwiftMemberSymbol {
  public SwiftPropertyDeclarationSymbol(@NotNull SymbolProps props) {
    super(props);
  }

  @Deprecated
  public SwiftPropertyDeclarationSymbol() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.propertyDeclaration;
  }

  @Nullable
  @Override
  public SwiftType getSwiftType() {
    return null;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return getSwiftAttributes().getStaticness();
  }
}
