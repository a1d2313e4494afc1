// Stand-in for the C-family engine: a C struct, union or enum, with its members.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer;

import java.util.Collections;
import java.util.List;

public interface OCStructSymbol extends OCMembersContainer<OCSymbol> {
  /** The types of the base classes (C++). */
  default List<com.jetbrains.cidr.lang.types.OCType> getBaseCppClasses(com.jetbrains.cidr.lang.symbols.OCResolveContext context) {
    return Collections.emptyList();
  }

  default com.jetbrains.cidr.lang.symbols.OCQualifiedName getQualifiedName() {
    return com.jetbrains.cidr.lang.symbols.OCQualifiedName.with(getName());
  }

  default boolean isUnion() {
    return getKind() == com.jetbrains.cidr.lang.symbols.OCSymbolKind.UNION;
  }

  default boolean isEnum() {
    return getKind() == com.jetbrains.cidr.lang.symbols.OCSymbolKind.ENUM;
  }
}
