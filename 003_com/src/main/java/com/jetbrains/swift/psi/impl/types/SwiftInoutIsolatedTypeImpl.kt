/*
 * Wraps a component type with inout and isolated flags. resolveType resolves only the component
 * and reuses this when nothing changed. Equality holds against any SwiftInoutIsolatedType with the
 * same flags and an equal component, and hashCode mixes the same three values.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor

class SwiftInoutIsolatedTypeImpl: SwiftInoutIsolatedType {
  /**
   * The setter is private, and the serialization constructor leaves this unset until it is filled
   * in later.
   */
  override lateinit var component: SwiftType
    private set

  override val isInout: Boolean
  override val isIsolated: Boolean

  /**
   * for serialization only
   */
  @Deprecated("for serialization only")
  constructor() {
    // Both vals must be assigned in every constructor, so the no-argument form defaults them to
    // true.
    isIsolated = true
    isInout = true
  }

  constructor(component: SwiftType,
              isInout: Boolean,
              isIsolated: Boolean) {
    this.component = component
    this.isIsolated = isIsolated
    this.isInout = isInout
  }

  override fun resolveType(): SwiftType {
    val resolvedComponent = component.resolveType()
    // The identity check avoids allocating a new wrapper when resolving returns the same
    // component.
    if (component === resolvedComponent) {
      return this
    }

    return SwiftInoutIsolatedTypeImpl(resolvedComponent, isInout, isIsolated)
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
    return visitor.visitInoutIsolatedType(this)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The flags are checked before the component, which may be more costly to compare.
    if (other !is SwiftInoutIsolatedType ||
        isIsolated != other.isIsolated ||
        isInout != other.isInout) {
      return false
    }

    return component == other.component
  }

  override fun hashCode(): Int {
    var result = component.hashCode()
    result = 31 * result + (if (isInout) 1 else 0)
    result = 31 * result + (if (isIsolated) 1 else 0)
    return result
  }

}
