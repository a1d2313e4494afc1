/*
 * Wraps a class or protocol composition type as an opaque type that resolves to itself and routes
 * visitors to their some-type handler.
 */
package com.jetbrains.swift.psi.types

class SwiftSomeType : SwiftTypeObjectBase, SwiftType {
  lateinit var component: SwiftType
    private set

  constructor(component: SwiftType) {
    // only class and protocol composition types may be opaque
    assert(component is SwiftClassType || component is SwiftProtocolCompositionType)
    this.component = component
  }

  /**
   * Leaves component uninitialized, so reading it before it is set throws.
   */
  @Deprecated("for serialization only")
  constructor()

  override fun resolveType(): SwiftType {
    return this
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
    return visitor.visitSomeType(this)
  }

}
