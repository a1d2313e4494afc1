/*
 * Base for Swift symbols that adds a name and an optional enclosing member context to the file
 * data kept by the superclass. Both values are copied from SymbolProps at construction.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.symbols.SwiftContextInitializable;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftSymbolImpl extends SwiftSymbolBaseWithFile implements SwiftSymbol, SwiftContextInitializable {
  @Nullable
  private SwiftMemberSymbol myContext;
  @NotNull
  protected String myName;

  public SwiftSymbolImpl() {}

  public SwiftSymbolImpl(@NotNull SymbolProps props) {
    super(props);

    myContext = props.context;
    myName = props.name;
  }

  @Override
  @Nullable
  public SwiftMemberSymbol getContext() {
    // This is null when the props carried no context.
    return myContext;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }
}
