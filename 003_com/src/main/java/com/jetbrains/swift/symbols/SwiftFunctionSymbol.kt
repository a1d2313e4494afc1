/*
 * A function takes an implicit self only as a non-static method.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.swift.psi.SwiftDeclarationKind

interface SwiftFunctionSymbol : SwiftCallableSymbol {
  override fun hasImplicitSelfParameter(): Boolean {
    return declarationKind == SwiftDeclarationKind.method && !isStatic
  }
}
