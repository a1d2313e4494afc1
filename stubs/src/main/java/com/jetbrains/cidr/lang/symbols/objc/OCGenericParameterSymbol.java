// Stand-in for the C-family engine: a lightweight generic parameter of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;

public interface OCGenericParameterSymbol extends OCTypeParameterSymbol {
  /** The bound of the parameter (NSObject * for <T : NSObject *>); id when unbound. */
  default com.jetbrains.cidr.lang.types.OCType getDefaultValue() {
    return new com.jetbrains.cidr.lang.types.OCPointerType(new com.jetbrains.cidr.lang.types.OCIdType(java.util.Collections.emptyList()));
  }
}
