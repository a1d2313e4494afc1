/*
 * Reports a variable's type as optional. It wraps whatever type the delegate computes in a Swift
 * optional, and leaves unknown and already-optional types unchanged.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;

import org.jetbrains.annotations.NotNull;

public class WeakTypeInfo extends DelegatingTypeInfo {
  /**
   * Should construct with a delegate.
   */
  @Deprecated
  public WeakTypeInfo() {
  }

  public WeakTypeInfo(@NotNull SwiftVariableTypeInfo delegate) {
    super(delegate);
  }

  @Override
  @NotNull
  public SwiftType getType(@NotNull SwiftSymbol symbol) {
    final SwiftType nativeType = super.getType(symbol);
    // The UNKNOWN check keeps an unresolved type from being turned into an optional. The
    // asOptionalType test prevents double wrapping: a delegate result of T? is returned as is,
    // while T becomes T?.
    if (nativeType != SwiftType.UNKNOWN && SwiftTypeUtilKt.asOptionalType(nativeType) == null) {
      // The optional is created in a context built from both the symbol and its project.
      SwiftOptionalType type = SwiftTypeFactory.getInstance()
        .createOptionalType(nativeType, SwiftContext.of(symbol, symbol.getProject()));
      return type;
    }
    return nativeType;
  }
}
