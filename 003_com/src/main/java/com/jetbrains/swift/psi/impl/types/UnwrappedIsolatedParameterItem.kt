package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType

/**
 * A parameter item of an `isolated` parameter seen without the isolation (`isolated A` is `A`), the rest as in the
 * item it wraps.
 */
class UnwrappedIsolatedParameterItem : DelegatingParameterItem {
  constructor(item: SwiftFunctionDomainType.ParameterItem) : super(item)

  @Deprecated("for serialization only")
  constructor() : super()

  override fun getSwiftType(): SwiftType = super.getSwiftType().unwrapIsolated()
}
