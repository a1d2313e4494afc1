package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftVariable extends SwiftNamedElement, SwiftNamedMemberDeclaration<SwiftVariableSymbol>, OCSwiftPsiElement {

  /**
   * The Objective-C property symbol of a member variable; null for globals and locals.
   */
  @Nullable
  OCSymbol getSymbol();

  /**
   * Never null, so callers need no null check.
   */
  @NotNull
  SwiftType getSwiftType();

}
