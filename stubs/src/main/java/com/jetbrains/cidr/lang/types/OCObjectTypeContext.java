// Stand-in for the C-family engine: how an Objective-C object type is used; here whether class (static) or instance
// members are meant.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;

public final class OCObjectTypeContext {
  private final StaticMode myStaticMode;
  private final OCObjectType myType;

  private OCObjectTypeContext() {
    this(StaticMode.NO_MATTER, null);
  }

  private OCObjectTypeContext(StaticMode mode, OCObjectType type) {
    myStaticMode = mode;
    myType = type;
  }

  /** The class (isStatic) or instance members of the type; strict and receiver (the expression) are not told apart here. */
  public OCObjectTypeContext(boolean isStatic, boolean strict, OCObjectType type, Object receiver) {
    this(isStatic ? StaticMode.STATIC : StaticMode.INSTANCE, type);
  }

  public OCObjectType getType() {
    return myType;
  }

  public boolean fitsStaticness(OCMethodSymbol method) {
    return myStaticMode.fitsStaticness(method);
  }

  public enum StaticMode {
    STATIC, INSTANCE, NO_MATTER;

    /** Whether the method is of the kind this mode asks for. */
    public boolean fitsStaticness(OCMethodSymbol method) {
      return this == NO_MATTER || (this == STATIC) == method.isStatic();
    }
  }
}
