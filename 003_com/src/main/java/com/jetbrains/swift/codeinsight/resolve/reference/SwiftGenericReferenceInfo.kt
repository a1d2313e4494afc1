/*
 * Describes the explicit generic arguments written at a reference. NONE is the shared empty value,
 * with no arguments and hasExplicitGenerics false.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.psi.types.SwiftType

interface SwiftGenericReferenceInfo {

  val explicitGenericArguments: List<SwiftType>

  val hasExplicitGenerics: Boolean

  object NONE : SwiftGenericReferenceInfo {
    override val explicitGenericArguments: List<SwiftType> get() = emptyList()
    override val hasExplicitGenerics: Boolean get() = false
    override fun toString() = "NONE"
  }
}
