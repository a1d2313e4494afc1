/*
 * Qualified reference inside a DocC link that resolves to Swift symbols. It holds a non-null list
 * of symbol identifiers, a required identifier for this segment, and non-null Swift and DocC text
 * forms.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.impl.SwiftDoccSymbolReference;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftDoccSymbolReferenceElement extends SwiftQualifiedReferenceElement<SwiftDoccSymbolReferenceElement, SwiftSymbol> {

  @NotNull
  List<SwiftDoccSymbolIdentifier> getDoccSymbolIdentifierList();

  @NotNull
  SwiftDoccSymbolIdentifier getIdentifier();

  @NotNull
  String getSwiftReferenceText();
  @NotNull
  String getDoccReferenceText();

  boolean isAbsolute();

  /**
   * The covariant override narrows the created reference to the DocC-specific reference type, so
   * callers need no cast.
   */
  @Override
  @NotNull
  SwiftDoccSymbolReference createSwiftReference();
}
