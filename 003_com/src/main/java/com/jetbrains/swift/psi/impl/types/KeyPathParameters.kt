/*
 * Holds two optional Swift types, root and value, with data-class equality.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftType

data class KeyPathParameters(val root: SwiftType?, val value: SwiftType?)
