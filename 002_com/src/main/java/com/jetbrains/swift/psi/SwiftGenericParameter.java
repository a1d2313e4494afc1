/*
 * Named generic parameter that declares a SwiftGenericParameterSymbol and may carry a type
 * element, which is nullable.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import org.jetbrains.annotations.Nullable;

public interface SwiftGenericParameter extends SwiftNamedElement, SwiftDeclarationOwner, SwiftSymbolDeclarator<SwiftGenericParameterSymbol>{

  @Nullable
  SwiftTypeElement getTypeElement();
}
