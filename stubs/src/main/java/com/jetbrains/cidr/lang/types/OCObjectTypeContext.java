// Stand-in for the C-family engine: how an Objective-C object type is used; here whether class (static) or instance
// members are meant.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;

public final class OCObjectTypeContext {
  private OCObjectTypeContext() {
  }

  public enum StaticMode {
    STATIC, INSTANCE, NO_MATTER;

    /** Whether the method is of the kind this mode asks for. */
    public boolean fitsStaticness(OCMethodSymbol method) {
      return this == NO_MATTER || (this == STATIC) == method.isStatic();
    }
  }
}
