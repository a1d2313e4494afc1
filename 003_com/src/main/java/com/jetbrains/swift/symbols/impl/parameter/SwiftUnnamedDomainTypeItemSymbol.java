/*
 * Represents a tuple type item that has only an internal name and no external label, with an
 * optional initializer. The type goes to the base class, while the name and the initializer info
 * are kept here.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftUnnamedDomainTypeItemSymbol extends SwiftTupleTypeItemSymbolBase {
  @Nullable private String myInternalName;
  @Nullable private SwiftVariableTypeInfo myInitializerInfo;

  SwiftUnnamedDomainTypeItemSymbol(@NotNull SymbolProps props,
                                   @NotNull SwiftType type,
                                   @Nullable String internalName,
                                   @Nullable SwiftVariableTypeInfo initializerInfo) {
    super(props, type);
    myInternalName = internalName;
    myInitializerInfo = initializerInfo;
  }

  @Deprecated
  public SwiftUnnamedDomainTypeItemSymbol() {
  }

  @Nullable
  @Override
  public String getInternalName() {
    // May be null when the item was built without an internal name.
    return myInternalName;
  }

  @Nullable
  @Override
  public String getExternalName() {
    return null;
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    // The initializer is resolved from the stored info with this symbol as context; null when no
    // info was given.
    return myInitializerInfo != null ? myInitializerInfo.getExpression(this) : null;
  }

  @Override
  public boolean hasInitializer() {
    // Both checks are needed: a present info object can still report that no initializer exists.
    return myInitializerInfo != null && myInitializerInfo.hasInitializer();
  }
}
