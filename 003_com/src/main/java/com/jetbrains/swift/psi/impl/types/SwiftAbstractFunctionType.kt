/*
 * Base for function types: visitors dispatch it to the function-type visit, it resolves to itself,
 * and equality and hashing both use domain, image and the throws, escaping and autoclosure flags.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase
import com.jetbrains.swift.psi.types.SwiftTypeVisitor

internal abstract class SwiftAbstractFunctionType : SwiftTypeObjectBase(), SwiftFunctionType {
  override fun <T : Any?> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitFunctionType(this)

  override fun resolveType(): SwiftType = this

  /**
   * Builds a new function type from the given domain and image, keeping this type's
   * asyncThrowsKind and attributes.
   */
  override fun substitute(domain: SwiftFunctionDomainType, image: SwiftType) =
    SwiftTypeFactory.getInstance().createFunctionType(domain, image, asyncThrowsKind, attributes)

  override fun hashCode() = ((((domain.hashCode() * 31 + image.hashCode()) * 31 + (if (isThrows) 1 else 0)) * 31 + (if (isEscaping) 1 else 0)) * 31) + (if (isAutoclosure) 1 else 0)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SwiftType) return false
    // Resolving first lets a type that resolves to an equal function type compare equal.
    val resolved = other.resolveType()
    return resolved is SwiftFunctionType &&
      resolved.isThrows == isThrows &&
      resolved.isEscaping == isEscaping &&
      resolved.isAutoclosure == isAutoclosure &&
      resolved.image == image &&
      resolved.domain == domain
  }
}
