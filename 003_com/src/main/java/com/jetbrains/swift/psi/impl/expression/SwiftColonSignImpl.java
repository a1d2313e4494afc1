/*
 * Represents the colon as an operator sign that never resolves to anything. Both reference
 * accessors return the empty reference. Asking for its image type throws, so callers must check
 * for this type first.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftColonSignImpl extends SwiftOperatorSignImpl {
  public SwiftColonSignImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    // createSwiftReference and getSwiftReference both return SwiftReference.EMPTY.
    SwiftReference reference = SwiftReference.EMPTY;
    return reference;
  }

  @Override
  public @NotNull SwiftType inferImageType() {
    throw new UnsupportedOperationException("the method must not be called");
  }

  @Override
  public @NotNull SwiftReference<SwiftSymbol> getSwiftReference() {
    SwiftReference reference = SwiftReference.EMPTY;
    return reference;
  }
}
