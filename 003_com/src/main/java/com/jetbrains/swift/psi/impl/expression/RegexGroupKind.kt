/*
 * Sorts regex groups into non-capturing and capturing groups. Capturing groups are unnamed
 * (optional or required) or named, and named groups carry the same distinction.
 */
package com.jetbrains.swift.psi.impl.expression

sealed interface RegexGroupKind {
    sealed interface Capturing : RegexGroupKind

    object NonCapturing : RegexGroupKind

    enum class Unnamed : Capturing {
        Optional,
        Required
    }

    data class Named(val name: String, val kind: Unnamed) : Capturing
}
