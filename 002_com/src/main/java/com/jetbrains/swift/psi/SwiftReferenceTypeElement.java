/*
 * Type written as a possibly qualified name reference, whose qualifier can be deleted.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftReferenceTypeElement extends SwiftTypeElement, SwiftQualifiedReferenceElement<SwiftReferenceTypeElement, SwiftSymbol> {

  void deleteQualifier();
}
