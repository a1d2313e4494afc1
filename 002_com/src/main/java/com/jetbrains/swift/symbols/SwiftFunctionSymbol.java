/*
 * Function symbol whose declared type drops the implicit self parameter of instance methods.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftFunctionType;

import org.jetbrains.annotations.NotNull;

public interface SwiftFunctionSymbol extends SwiftCallableSymbol, SwiftGenericOwnerSymbol, SwiftCanBeStatic {
  @Override
  default boolean hasImplicitSelfParameter() {
    // Only non-static methods take self; any other declaration kind, or a static method, does not.
    return getDeclarationKind() == SwiftDeclarationKind.method && !isStatic();
  }

  boolean isCurrying();

  @Override
  default @NotNull SwiftFunctionType getSwiftDeclaredType() {
    // For such methods the stored type's image is cast to a function type; otherwise the stored
    // type is used as is.
    SwiftFunctionType type = hasImplicitSelfParameter() ? (SwiftFunctionType)getSwiftType().getImage() : getSwiftType();
    return type;
  }
}
