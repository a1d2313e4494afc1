package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;

/**
 * A protocol the compiler knows without a declaration in the module interface (a type alias with no right side in
 * a library file): no members, no supertypes, no generics.
 */
public class SwiftBuiltinProtocolImpl extends SwiftProtocolSymbolImpl {
  public SwiftBuiltinProtocolImpl(@NotNull SymbolProps props) {
    super(props, new MostlySingularMultiMap<>(), false);
  }

  @Deprecated
  public SwiftBuiltinProtocolImpl() {
  }
}
