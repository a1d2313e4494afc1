/*
 * Represents a labelled parameter item of a function type's domain; createDomainItem picks it when
 * the name is neither "_", empty, nor the unnamed marker. The label is the symbol's own name, the
 * internal name falls back to that label, and default-value information comes from an optional
 * initializer info.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter item with an argument label ({@code label name: T} or {@code name: T}).
 */
public class SwiftNamedDomainTypeItemSymbol extends SwiftTupleTypeItemSymbolBase {
  @Nullable private String myInternalName;
  @Nullable private SwiftVariableTypeInfo myInitializerInfo;

  SwiftNamedDomainTypeItemSymbol(@NotNull SymbolProps props,
                                @NotNull SwiftType type,
                                @Nullable String internalName,
                                @Nullable SwiftVariableTypeInfo initializerInfo) {
    super(props, type);
    myInternalName = internalName;
    myInitializerInfo = initializerInfo;
  }

  @Deprecated
  public SwiftNamedDomainTypeItemSymbol() {
  }

  @Nullable
  @Override
  public String getExternalName() {
    return myName;
  }

  @Nullable
  @Override
  public String getInternalName() {
    // Falls back to the label when no internal name was given, so an item written with one name
    // yields it for both names.
    return myInternalName != null ? myInternalName : getExternalName();
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    // Without initializer info there is no expression; otherwise the info resolves it against this
    // symbol.
    return myInitializerInfo != null ? myInitializerInfo.getExpression(this) : null;
  }

  @Override
  public boolean hasInitializer() {
    return myInitializerInfo != null && myInitializerInfo.hasInitializer();
  }
}
