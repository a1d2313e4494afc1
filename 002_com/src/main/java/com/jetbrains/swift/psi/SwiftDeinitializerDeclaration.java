/*
 * Member declaration statement that declares a SwiftDeinitializerSymbol, with non-null attributes
 * and a nullable code block.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftDeinitializerSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDeinitializerDeclaration extends SwiftStatement, SwiftMemberDeclaration, SwiftControlFlowOwner, SwiftDeclarationOwner, SwiftAttributesHolder, SwiftNamedElement,
                                                       SwiftSymbolDeclarator<SwiftDeinitializerSymbol> {
  @NotNull @Override SwiftAttributes getAttributes();
  @Nullable SwiftCodeBlock getCodeBlock();
  /**
   * Narrows the containing class to SwiftTypeDeclaration; it stays nullable, so check before use.
   */
  @Nullable @Override SwiftTypeDeclaration getContainingClass();
}
