/*
 * Wraps a class or protocol-composition type as an opaque type; visitors reach it through
 * visitOpaqueType, and it resolves to itself.
 */
package com.jetbrains.swift.psi.types

class SwiftOpaqueType: SwiftTypeObjectBase, SwiftType {

    lateinit var component: SwiftType
        private set

    constructor(component: SwiftType) {
        assert(component is SwiftClassType || component is SwiftProtocolCompositionType)
        this.component = component
    }

    /**
     * Leaves component unset; reading it before it is assigned throws.
     */
    @Deprecated("for serialization only")
    constructor()

    override fun resolveType(): SwiftType = this

    override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
        return visitor.visitOpaqueType(this)
    }
}
