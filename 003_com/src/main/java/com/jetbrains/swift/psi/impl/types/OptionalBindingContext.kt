/*
 * Bundles an integer unwrapping level with an optional overriding Swift type.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftType

internal class OptionalBindingContext(val unwrappingLevel: Int,
                                      val overridingType: SwiftType?
)
