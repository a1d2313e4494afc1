/*
 * Models a generic symbol narrowed by protocol conformances, with optional associated-type
 * bindings keyed by name. The instance resolves to the generic variable cast to SwiftTypeSymbol,
 * has no generic arguments or context, and takes its reference name from the variable.
 * asComposition merges the conformances with the variable's own type. asSubstitutor exposes the
 * bindings for substitution.
 */
package com.jetbrains.swift.psi.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.impl.types.SwiftClassTypeImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftPartialType(val genericVariable: SwiftGenericSymbol,
                       val conformances: List<SwiftClassType>,
                       val associatedTypes: Map<String, SwiftType> = emptyMap()) : SwiftClassTypeImpl() {

    val asComposition: SwiftType by lazy {
        // The !! throws if the variable's type is not a class type; the result is computed once on
        // first access.
        val genericType = genericVariable.swiftType.asSwiftClassType()!!
        val allTypes = conformances + genericType
        SwiftTypeFactory.getInstance().createProtocolCompositionType(allTypes)
    }

    @Suppress("UNCHECKED_CAST")
    fun asSubstitutor(): SwiftSubstitutor {
        // Empty first map, the bindings as the second, and the variable for both symbol slots; the
        // casts here, in advancedResolve and in resolveToSymbol require a SwiftTypeSymbol.
        return SwiftSubstitutorImpl
                .create(mapOf(), associatedTypes,
                        genericVariable as SwiftTypeSymbol, genericVariable as SwiftTypeSymbol)
    }

    override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
        return visitor.visitPartialType(this)
    }

    override fun resolveType(): SwiftType = this

    /**
     * Generic parameters are never bound here and give null. Associated types are looked up by
     * name, giving null when unbound. Any other symbol kind throws.
     */
    fun getSubstitution(parameter: SwiftGenericSymbol): SwiftType? {
        when (parameter) {
            is SwiftGenericParameterSymbol -> {
                return null
            }
            is SwiftAssociatedTypeSymbol -> {
                return associatedTypes[parameter.name]
            }
            else -> {
                throw IllegalArgumentException("Unknown generic parameter $parameter")
            }
        }
    }

    override fun advancedResolve(): SwiftResolveResult<out SwiftTypeSymbol> {
        return SwiftSymbolResult.create(genericVariable as SwiftTypeSymbol)
    }

    override fun resolveToSymbol(): SwiftTypeSymbol = genericVariable as SwiftTypeSymbol

    override fun getGenericArguments(): List<SwiftType> = emptyList()

    override fun getContext(): SwiftMemberSymbol? = null

    override fun getReferenceName(): String = genericVariable.name

    companion object {
        /**
         * An empty conformance list yields null; otherwise the list is copied and no associated
         * types are bound.
         */
        fun create(genericVariable: SwiftGenericSymbol, conformances: List<SwiftClassType>): SwiftPartialType? {
            return if (!conformances.isEmpty())
                SwiftPartialType(genericVariable, conformances.toList())
            else null
        }
    }

}
