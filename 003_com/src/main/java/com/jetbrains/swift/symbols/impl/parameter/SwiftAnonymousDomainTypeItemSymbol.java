/*
 * Represents a tuple or parameter item that has no external label but may have an internal name
 * and a default value. The external name is null here. The internal name falls back to it, and
 * both the initializer and hasInitializer go through the optional initializer info, reporting none
 * when that info is absent.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter item without an argument label ({@code _ name: T}).
 */
public class SwiftAnonymousDomainTypeItemSymbol extends SwiftTupleTypeItemSymbolBase {
  @Nullable private String myInternalName;
  @Nullable private SwiftVariableTypeInfo myInitializerInfo;

  /**
   * The constructor is package-private, so only code in this package builds these items.
   */
  SwiftAnonymousDomainTypeItemSymbol(@NotNull SymbolProps props,
                                @NotNull SwiftType type,
                                @Nullable String internalName,
                                @Nullable SwiftVariableTypeInfo initializerInfo) {
    super(props, type);
    myInternalName = internalName;
    myInitializerInfo = initializerInfo;
  }

  @Deprecated
  public SwiftAnonymousDomainTypeItemSymbol() {
  }

  @Nullable
  @Override
  public String getExternalName() {
    return null;
  }

  @Nullable
  @Override
  public String getInternalName() {
    // With no internal name this falls back through getExternalName, which is null here, so the
    // result is null unless a subclass supplies an external name.
    return myInternalName != null ? myInternalName : getExternalName();
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    // The info is given this symbol so it can pick out the expression. Without info there is no
    // initializer.
    return myInitializerInfo != null ? myInitializerInfo.getExpression(this) : null;
  }

  @Override
  public boolean hasInitializer() {
    // This stays false when no initializer info was supplied, matching getInitializer returning
    // null.
    return myInitializerInfo != null && myInitializerInfo.hasInitializer();
  }
}
