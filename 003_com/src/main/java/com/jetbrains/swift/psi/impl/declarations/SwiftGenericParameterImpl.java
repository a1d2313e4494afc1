/*
 * Makes a generic parameter act as its own declaration owner and always report the
 * genericParameter kind. Its symbol comes from the resolve service, cast to
 * SwiftGenericParameterSymbol, and a null lookup passes through as null.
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
  public SwiftGenericParameterImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @NotNull
  public SwiftDeclarationOwner findDeclaration() {
    // The parameter is itself the declaration, so no search through parents is needed.
    return this;
  }

  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.genericParameter;
  }

  @Nullable
  public SwiftGenericParameterSymbol getSwiftSymbol() {
    return (SwiftGenericParameterSymbol)getResolveService().findSymbol(this);
  }
}
