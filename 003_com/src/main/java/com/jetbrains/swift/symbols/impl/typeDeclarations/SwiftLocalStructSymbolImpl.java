/*
 * Struct symbol declared inside a local scope. It adds the enclosing SwiftScope to the struct data
 * managed by SwiftStructSymbolImpl. The scope starts with the constructor argument, may be
 * replaced through setSwiftScope, and is returned as is by getSwiftScope.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;

public class SwiftLocalStructSymbolImpl extends SwiftStructSymbolImpl {
  /**
   * Mutable so that setSwiftScope can point the symbol at a new scope after construction.
   */
  @NotNull private SwiftScope myScope;

  public SwiftLocalStructSymbolImpl(@NotNull SymbolProps props,
                                    @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                    @NotNull SwiftScope scope) {
    super(props, members);
    myScope = scope;
  }

  @NotNull
  @Override
  public SwiftScope getSwiftScope() {
    return myScope;
  }

  public void setSwiftScope(@NotNull SwiftScope scope) {
    myScope = scope;
  }
}
