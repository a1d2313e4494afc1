/*
 * Enum case that is also a callable declaration of SwiftTaggedEnumCaseSymbol and carries a tuple
 * type element. That element and the case's attributes are both non-null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftTaggedEnumCaseSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftTaggedEnumCase extends SwiftEnumCase,
                                             SwiftCallableDeclaration<SwiftTaggedEnumCaseSymbol>,
                                             OCSwiftPsiElement {
  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @NotNull
  SwiftTupleTypeElement getTupleTypeElement();
}
