package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase
import com.jetbrains.swift.psi.types.SwiftTypeVisitor

/**
 * Type which has the same behavior as original one but with different name.
 */
class SwiftFakeRenamedType(private val original: SwiftType, val name: String)
  : SwiftTypeObjectBase(), SwiftType {

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitFakeRenamedType(this)

  /**
   * The name is dropped here: resolution returns whatever the original resolves to.
   */
  override fun resolveType(): SwiftType {
    return original.resolveType()
  }
}
