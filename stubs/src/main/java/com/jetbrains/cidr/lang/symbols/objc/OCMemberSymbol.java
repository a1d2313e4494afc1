// Stand-in for the C-family engine: a member (method, property, instance variable) of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCMemberSymbol extends OCSymbol {
  default boolean isStatic() {
    return false;
  }

  /** The member's signature: its name (a method's selector). */
  default String getSignature() {
    return getName();
  }

  @Override
  default OCClassSymbol getParent() {
    return null;
  }
}
