/*
 * A qualified global type reference that also carries a concrete substitution for its qualifier.
 * Text, qualifier and generics go to the parent class, and toString renders the reference with the
 * debug type presentation builder.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.psi.types.SwiftDebugTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType

class SwiftSubstitutedReference constructor(text: String,
                                            qualifier: SwiftTypeReference,
                                            val qualifierSubstitution: SwiftType,
                                            generics: List<SwiftType>)
  : SwiftQualifiedGlobalTypeReferenceImpl(text, qualifier, generics) {

  override fun toString(): String {
    return SwiftDebugTypePresentationBuilder().build(this)
  }
}
