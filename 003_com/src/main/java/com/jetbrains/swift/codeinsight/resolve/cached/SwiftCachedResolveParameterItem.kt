/*
 * Extends the cached item with variadic and optional flags for function domains. The internal name
 * and initializer always report null.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType

class SwiftCachedResolveParameterItem(name: String?, type: SwiftType, val variadic: Boolean,
                                      val optional: Boolean)
    : SwiftCachedResolveItem(name, type), SwiftFunctionDomainType.ParameterItem {
    override fun getInternalName(): String? = null

    override fun getInitializer(): SwiftExpression? = null

    override fun isVariadic(): Boolean = variadic

    override fun isOptional(): Boolean = optional
}
