/*
 * Treats a colon as an operator sign that resolves to no symbol and has no image type, so callers
 * must not request one.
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

  @NotNull
  @Override
  public SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    return SwiftReference.EMPTY;
  }

  @NotNull
  @Override
  public SwiftType getImageType() {
    // Always throws, so any caller asking for this sign's image type fails.
    throw new UnsupportedOperationException("the method must not be called");
  }
}
