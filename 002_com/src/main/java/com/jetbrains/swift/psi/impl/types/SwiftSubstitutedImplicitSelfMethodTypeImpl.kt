package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType

/**
 * Keeps a substituted domain while reusing the image and the binding rules. getDomain returns it
 * instead of rebuilding from SwiftImplicitSelf.
 */
class SwiftSubstitutedImplicitSelfMethodTypeImpl(val self: SwiftFunctionDomainType, image: SwiftFunctionType) :
  SwiftImplicitSelfMethodTypeImpl(image) {

  override fun getDomain() = self
}
