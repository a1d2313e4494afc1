/*
 * Wraps a function parameter item and applies a substitutor on demand: the type and resolve result
 * come from the wrapped item and pass through the substitutor on each call, so nothing substituted
 * is stored.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

open class SubstitutedParameterItem : DelegatingParameterItem {
    private lateinit var substitutor: SwiftSubstitutor

    constructor(item: SwiftFunctionDomainType.ParameterItem, substitutor: SwiftSubstitutor) : super(item) {
        this.substitutor = substitutor
    }

    /**
     * Leaves substitutor uninitialized, so the overrides throw until it is set.
     */
    @Deprecated("for serialization only")
    constructor() : super()

    override fun getSwiftType(): SwiftType {
        return substitutor.substitute(super.getSwiftType())
    }

    override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> {
        return DelegatingSymbolResult.create(super.getResolveResult(), substitutor)
    }
}
