/*
 * A named generic parameter that declares a generic parameter symbol, can be documented and owns
 * declarations. Its attributes and type element may each be null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import org.jetbrains.annotations.Nullable;

public interface SwiftGenericParameter extends SwiftNamedElement, SwiftDeclarationOwner,
                                               SwiftSymbolDeclarator<SwiftGenericParameterSymbol>,
                                               SwiftDocumentableDeclaration {

  @Nullable
  SwiftAttributes getAttributes();

  @Nullable
  SwiftTypeElement getTypeElement();
}
