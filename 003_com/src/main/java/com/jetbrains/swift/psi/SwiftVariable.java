package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared variable: a named pattern, a parameter, a captured variable.
 */
public interface SwiftVariable extends SwiftNamedMemberDeclaration<SwiftVariableSymbol>, OCSwiftPsiElement,
                                       SwiftDocumentableDeclaration {
  @Override
  @Nullable
  SwiftVariableSymbol getSwiftSymbol();

  /**
   * The Objective-C property symbol of a member variable; null for globals and locals.
   */
  @Nullable
  OCSymbol getSymbol();

  /**
   * The type declaration this variable is a member of, or null.
   */
  @Nullable
  SwiftTypeDeclaration getContainingClass();

  /**
   * The variable's type; unknown when the symbol is missing.
   */
  @NotNull
  SwiftType getSwiftType();
}
