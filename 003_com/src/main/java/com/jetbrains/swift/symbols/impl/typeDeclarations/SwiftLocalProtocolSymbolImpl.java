/*
 * Protocol symbol declared inside a local scope. The class-protocol flag passes straight to
 * SwiftProtocolSymbolImpl, and this class keeps the enclosing SwiftScope itself. The constructor
 * sets that scope, the setter can replace it later, and the getter returns whichever scope was set
 * last.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;

public class SwiftLocalProtocolSymbolImpl extends SwiftProtocolSymbolImpl {
  @NotNull private SwiftScope myScope;

  public SwiftLocalProtocolSymbolImpl(@NotNull SymbolProps props,
                                      @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                      boolean isClassProtocol,
                                      @NotNull SwiftScope scope) {
    // The isClassProtocol flag is handled only by the superclass; this class stores just the
    // scope.
    super(props, members, isClassProtocol);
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
