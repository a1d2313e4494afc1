/*
 * Models a function type that reports itself as non-throwing: the constructor fixes the
 * async/throws kind to NONE, and attaching attributes builds a fresh instance.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

class SwiftNotThrowingFunctionType : SwiftAttributedFunctionType {
  override val isThrows: Boolean
    get() = false

  override fun attachAttributes(attributes: SwiftTypeAttributesInfo): SwiftFunctionType {
    // Returns a new instance combining the existing and the given attributes, leaving the receiver
    // unchanged.
    return SwiftNotThrowingFunctionType(domain, image, this.attributes + attributes)
  }

  /**
   * Always passes SwiftAsyncThrowsKind.NONE upward, so this class cannot describe an async or
   * throwing function.
   */
  constructor(
    domain: SwiftFunctionDomainType,
    image: SwiftType,
    attributes: SwiftTypeAttributesInfo
  ) : super(domain, image, SwiftAsyncThrowsKind.NONE, attributes)

  /**
   * for serialization only
   */
  @Deprecated("for serialization only")
  constructor() : super()
}
