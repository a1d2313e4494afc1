package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftVariable extends SwiftNamedElement, SwiftNamedMemberDeclaration<SwiftVariableSymbol> {

  /**
   * Never null, so callers need no null check.
   */
  @NotNull
  SwiftType getSwiftType();

}
