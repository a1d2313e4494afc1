/*
 * Keeps the wrapped method image but replaces the implicit Self domain with the concrete domain
 * given at substitution.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType

internal class SwiftSubstitutedImplicitSelfMethodTypeImpl(val self: SwiftFunctionDomainType, image: SwiftFunctionType) :
  SwiftImplicitSelfMethodTypeImpl(image) {

  override val domain: SwiftFunctionDomainType
    get() = self
}
