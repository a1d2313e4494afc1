// Stand-in for the C-family engine: an Objective-C class-like symbol (interface, protocol, category).
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCClassSymbol extends com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer<OCSymbol> {
  /** The protocols the class conforms to, by name. */
  /** The superclass as a type (a nameless type for a root class). */
  default com.jetbrains.cidr.lang.types.OCType getSuperType() {
    return new com.jetbrains.cidr.lang.types.OCObjectType("", null);
  }

  default java.util.List<String> getProtocolNames() {
    return java.util.Collections.emptyList();
  }
}
