/*
 * A singleton type that any type is assignable to, which resolves to itself and dispatches
 * visitors to visitPlaceholderType.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor

object SwiftPlaceholderType : SwiftType {
    override fun isAssignableFrom(type: SwiftType, context: SwiftContext) = true
    override fun <T> accept(visitor: SwiftTypeVisitor<T>) = visitor.visitPlaceholderType(this)
    override fun resolveType(): SwiftType = this
}
