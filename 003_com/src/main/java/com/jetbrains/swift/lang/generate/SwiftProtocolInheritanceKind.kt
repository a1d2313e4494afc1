/*
 * Kinds of protocol inheritance; isOverride is true only for INDIRECT.
 */
package com.jetbrains.swift.lang.generate

enum class SwiftProtocolInheritanceKind(val isOverride: Boolean, val isInherits: Boolean) {
    DIRECT(false, true),
    INDIRECT(true, true),
    NONE(false, false)
}
