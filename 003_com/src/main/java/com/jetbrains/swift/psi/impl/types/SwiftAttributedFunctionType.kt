/*
 * Extends the function type with an attribute set that survives substitution. The attributes
 * answer getAttributes, resolve the global actor in resolveAttribute and decide whether the type
 * escapes. substitute builds a new instance with the given domain and image but the same
 * async/throws kind and attributes, so a substituted type keeps them.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.attributes.resolveGlobalActor

open class SwiftAttributedFunctionType : SwiftFunctionTypeImpl {
    private lateinit var attributes: SwiftAttributesInfo

    constructor(domain: SwiftFunctionDomainType, image: SwiftType, asyncThrowsKind: SwiftAsyncThrowsKind, attributes: SwiftAttributesInfo) : super(domain, image, asyncThrowsKind) {
        this.attributes = attributes
    }

    @Deprecated("for serialization only")
    constructor() : super()

    override fun getAttributes(): SwiftAttributesInfo {
        return attributes
    }

    override fun resolveAttribute(context: SwiftContext): SwiftTypeSymbol? {
        return attributes.resolveGlobalActor(context)
    }

    /**
     * A type without a noescape attribute counts as escaping, including one whose attribute set is
     * empty.
     */
    override val isEscaping: Boolean
        get() = !attributes.hasAttribute("noescape")

    override fun substitute(domain: SwiftFunctionDomainType, image: SwiftType): SwiftFunctionType {
        return SwiftAttributedFunctionType(domain, image, asyncThrowsKind, attributes)
    }
}
