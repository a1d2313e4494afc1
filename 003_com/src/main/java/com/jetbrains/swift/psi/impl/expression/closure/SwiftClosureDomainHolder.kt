/*
 * Wraps a closure so holders for the same closure compare equal when keying its inferred type.
 */
package com.jetbrains.swift.psi.impl.expression.closure

import com.jetbrains.swift.psi.SwiftClosureExpression

data class SwiftClosureDomainHolder(val closure: SwiftClosureExpression)
