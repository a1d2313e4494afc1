/*
 * Narrows a member's general staticness to three values; NOT_APPLICABLE falls to NOT_STATIC
 * through the default branch.
 */
package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.NotNull;

/**
 * A member that may be declared static or class.
 */
public interface SwiftCanBeStatic extends SwiftMemberSymbol {
  enum Staticness {
    NOT_STATIC, STATIC, CLASS;

    /**
     * CLASS counts as static here, as SwiftStaticness.CLASS does.
     */
    public boolean isStatic() {
      return this != NOT_STATIC;
    }
  }

  @NotNull
  default Staticness getCanBeStaticStaticness() {
    switch (getStaticness()) {
      case STATIC: return Staticness.STATIC;
      case CLASS: return Staticness.CLASS;
      default: return Staticness.NOT_STATIC;
    }
  }
}
