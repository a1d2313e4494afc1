/*
 * Enum symbol declared inside a local scope. It adds a SwiftScope to the enum data handled by
 * SwiftEnumSymbolImpl. The scope is given at construction and can be swapped through the setter.
 * The getter returns the current value, and the setter never stores null because its parameter is
 * marked @NotNull.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLocalEnumSymbolImpl extends SwiftEnumSymbolImpl {
  /**
   * Holds the most recent scope; the constructor or setSwiftScope replaces it.
   */
  @NotNull private SwiftScope myScope;

  public SwiftLocalEnumSymbolImpl(@NotNull SymbolProps props,
                                  @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                  @NotNull SwiftScope scope) {
    super(props, members);
    myScope = scope;
  }

  @Nullable
  @Override
  public SwiftScope getSwiftScope() {
    return myScope;
  }

  public void setSwiftScope(@NotNull SwiftScope scope) {
    myScope = scope;
  }
}
