/*
 * Class type standing for Self, tied to an optional type symbol and flagged when it is a
 * parameter.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.Nullable;

public interface SwiftSelfType extends SwiftClassType {
  @Nullable
  SwiftTypeSymbol getSelf();

  boolean isParameter();

  default boolean isEquivalentToType() {
    final SwiftTypeSymbol self = getSelf();
    if (self == null) return false;
    SwiftDeclarationKind kind = self.getDeclarationKind();
    // Only structs and enums count; any other declaration kind, or a missing self symbol, gives
    // false.
    return kind == SwiftDeclarationKind.structDeclaration
           || kind == SwiftDeclarationKind.enumDeclaration;
  }
}
