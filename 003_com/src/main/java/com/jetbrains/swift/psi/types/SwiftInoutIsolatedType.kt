/*
 * Type holding a component and reporting inout and isolated flags.
 */
package com.jetbrains.swift.psi.types

interface SwiftInoutIsolatedType : SwiftType, SwiftComponentHolderType {
    val isInout: Boolean
    val isIsolated: Boolean
}
