/*
 * Describes a reference without explicit generic arguments: empty argument list, false flag.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.psi.types.SwiftType

/**
 * Constructible only within this module.
 */
class SwiftNoneGenericReferenceInfo internal constructor() : SwiftGenericReferenceInfo {
  override val explicitGenericArguments: List<SwiftType>
    get() = emptyList()

  override val hasExplicitGenerics: Boolean
    get() = false

  override fun toString(): String = "NONE"
}
