/*
 * Models one constraint on a type variable: a type plus a covariance that makes it a lower bound
 * (covariant: candidates must be supertypes), an upper bound (contravariant: candidates must be
 * subtypes) or an exact type (invariant). update merges a newly found constraint into the current
 * one. It returns a single SimpleValue, a MultipleValues holding lists of lower and upper bounds,
 * or null when the two constraints cannot both hold.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.jetbrains.swift.psi.impl.types.getLeastUpperBoundType

import com.jetbrains.swift.psi.impl.types.SwiftNilTypeImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.impl.types.unwrapOptional

data class SimpleValue(override val type: SwiftType, val covariance: SwiftCovariance) : Value {

    /**
     * An invariant side wins if the other side accepts its type, and two bounds of one kind are
     * merged. A lower and an upper bound become an interval: covariant Int with contravariant Any
     * gives an interval, while covariant Any with contravariant Int gives null.
     */
    override fun update(newValue: SimpleValue, context: SwiftContext): Value? {
        if (covariance == SwiftCovariance.invariant) {
            return if (typeConformsToBound(newValue, context))
                this
            else
                null
        }
        return if (newValue.covariance == SwiftCovariance.invariant) {
            if (newValue.typeConformsToBound(this, context))
                newValue
            else
                null
        }
        else if (covariance == newValue.covariance) {
            if (covariance == SwiftCovariance.covariant)
                mergeCovariantValues(newValue, context)
            else
                mergeContravariantValues(newValue, context)
        }
        else if (covariance == SwiftCovariance.covariant && isOptional && !newValue.isOptional && newValue.type != SwiftType.ANY)
            null
        else if (covariance == SwiftCovariance.contravariant && newValue.isOptional && !isOptional && type != SwiftType.ANY)
            null
        else {
            when (covariance) {
                SwiftCovariance.covariant -> createInterval(this, newValue, context)
                SwiftCovariance.contravariant -> createInterval(newValue, this, context)
                else -> null
            }
        }
    }

    private fun mergeContravariantValues(newValue: SimpleValue, context: SwiftContext): Value? {
        assert(covariance == SwiftCovariance.contravariant)
        assert(newValue.covariance == SwiftCovariance.contravariant)

        // If one upper bound is already a subtype of the other, only the tighter one is kept.
        if (alreadyIncludesType(newValue.type, context)) return this
        if (newValue.alreadyIncludesType(type, context)) return newValue

        // A nil upper bound adds nothing against a non-optional one. Otherwise the optional is
        // unwrapped and the merge retried, falling back to keeping both bounds if that fails.
        if (!isOptional && newValue.isOptional) {
            if (newValue.isNil) return this
            val result = mergeContravariantValues(newValue.unwrapOptional(), context)
            if (result != null) return result
        }
        if (isOptional && !newValue.isOptional) {
            if (isNil) return newValue
            val result = unwrapOptional().mergeContravariantValues(newValue, context)
            if (result != null) return result
        }
        // Unrelated upper bounds are kept side by side as the upper-bound list.
        return MultipleValues(emptyList(), listOf(this, newValue), context)

    }

    /**
     * nil counts as optional, so unwrapOptional is also applied to it.
     */
    val isOptional: Boolean get() = (type.resolveType() is SwiftOptionalType) || isNil

    val isNil: Boolean
        get() {
            val resolvedType = type.resolveType()
            return resolvedType is SwiftNilTypeImpl
        }

    fun unwrapOptional(): SimpleValue =
            if (isOptional) SimpleValue(type.unwrapOptional(), covariance) else this

    private fun mergeCovariantValues(newValue: SimpleValue, context: SwiftContext): Value {
        assert(covariance == SwiftCovariance.covariant)
        assert(newValue.covariance == SwiftCovariance.covariant)
        // Two lower bounds merge to their least upper bound. If there is none, both are kept as
        // lower bounds; if it equals this type, this value is reused.
        val mergedType = getLeastUpperBoundType<SimpleValue>(
                listOf(this, newValue),
                { it.type },
                context
        )
        return if (mergedType == null) {
            MultipleValues(listOf(this, newValue), emptyList(), context)
        } else {
            if (mergedType.equalsInContext(type, context)) this else SimpleValue(mergedType, SwiftCovariance.covariant)
        }
    }

    private fun createInterval(lower: SimpleValue, upper: SimpleValue, context: SwiftContext): Value? {
        assert(lower.covariance == SwiftCovariance.covariant)
        assert(upper.covariance == SwiftCovariance.contravariant)
        // Equal bounds pin the type exactly. A lower bound that is a strict supertype of the upper
        // bound leaves no valid type and yields null, while unrelated bounds are still kept as a
        // pair.
        if (lower.type.equalsInContext(upper.type, context)) {
            return SimpleValue(lower.type, SwiftCovariance.invariant)
        } else {
            return if (upper.type.isAssignableFrom(lower.type, context)) {
                MultipleValues(listOf(lower), listOf(upper), context)
            } else if (lower.type.isAssignableFrom(upper.type, context)) {
                null
            } else {
                MultipleValues(listOf(lower), listOf(upper), context)
            }
        }
    }

    /**
     * True when adding otherType as a bound of the same kind would change nothing: a lower bound
     * already above it, an upper bound already below it, or an equal exact type.
     */
    fun alreadyIncludesType(otherType: SwiftType, context: SwiftContext): Boolean {
        return when (covariance) {
            SwiftCovariance.covariant -> type.isAssignableFrom(otherType, context)
            SwiftCovariance.contravariant -> otherType.isAssignableFrom(type, context)
            SwiftCovariance.invariant -> type.equalsInContext(otherType, context)
        }
    }

    fun typeConformsToBounds(bounds: List<SimpleValue>, context: SwiftContext): Boolean {
        return bounds.all { typeConformsToBound(it, context) }
    }

    /**
     * A covariant bound requires this type to be a supertype of the bound, a contravariant bound a
     * subtype, and an invariant bound an equal type. typeConformsToBounds passes an empty list.
     */
    private fun typeConformsToBound(bound: SimpleValue, context: SwiftContext): Boolean {
        return when (bound.covariance) {
            SwiftCovariance.covariant -> this.type.isAssignableFrom(bound.type, context)
            SwiftCovariance.contravariant -> bound.type.isAssignableFrom(this.type, context)
            SwiftCovariance.invariant -> this.type.equalsInContext(bound.type, context)
        }
    }
}
