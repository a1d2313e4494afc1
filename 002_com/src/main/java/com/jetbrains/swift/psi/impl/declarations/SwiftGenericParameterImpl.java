/*
 * Implements a generic parameter with a fixed declaration kind. It acts as its own declaration
 * owner, and its symbol is resolved through the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftGenericParameterImpl extends SwiftNamedElementImpl implements SwiftGenericParameter {
  public SwiftGenericParameterImpl(final @NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftDeclarationOwner findDeclaration() {
    // The parameter is its own declaration owner; an enum case instead defers to its parent.
    return this;
  }

  @Override
  public @Nullable SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.genericParameter;
  }

  @Override
  public @Nullable SwiftGenericParameterSymbol getSwiftSymbol() {
    return (SwiftGenericParameterSymbol)getResolveService().findSymbol(this);
  }
}
