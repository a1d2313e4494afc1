/*
 * Wraps a class or protocol composition type as an existential. Resolving gives back this same
 * object when the component resolves to itself, and otherwise gives a new wrapper. Equality and
 * hashing depend only on the component.
 */
package com.jetbrains.swift.psi.types

class SwiftExistentialType : SwiftTypeObjectBase, SwiftType {
  lateinit var component: SwiftType
    private set

  constructor(component: SwiftType) {
    // The assertion is checked only when JVM assertions are enabled.
    assert(component is SwiftClassType || component is SwiftProtocolCompositionType)
    this.component = component
  }

  @Deprecated("for serialization only")
  constructor()

  override fun resolveType(): SwiftType {
    val resolved = component.resolveType()
    // This identity check avoids allocating a new wrapper when resolving changes nothing.
    if (resolved === component) return this
    return SwiftExistentialType(resolved)
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitExistentialType(this)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as SwiftExistentialType
    if (component != other.component) return false
    return true
  }

  override fun hashCode(): Int = component.hashCode()
}
