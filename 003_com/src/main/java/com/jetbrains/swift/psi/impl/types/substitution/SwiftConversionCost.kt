/*
 * Describes a conversion cost as integer counters, one per Index kind, read with the index
 * operator and compared as whole costs. NONE is a fresh counter, and ANY starts with one Any
 * conversion recorded.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import kotlin.jvm.JvmField

interface SwiftConversionCost : Comparable<SwiftConversionCost> {
    operator fun get(index: Index): Int

    enum class Index {
        DOUBLE_TO_CGFLOAT,
        CGFLOAT_TO_DOUBLE,
        VARIADIC_USE_WITH_DIFFERENT_ARGUMENT_COUNT,
        IMPLICIT_ANYHASHABLE_CONVERSION,
        LITERAL_CONVERSION,
        GENERIC_CALL,
        OPTIONAL,
        ANY,
        IMPLICIT_POINTER_CONVERSION,
        VARIADIC_USE,
        NIL_TO_ANY_OPTIONAL_BASE,
        NIL_TO_OPTIONAL,
        UPCAST
    }

    companion object {
        @JvmField
        val NONE: SwiftConversionCost = SwiftConversionCostCounter()
        @JvmField
        val ANY: SwiftConversionCost = beginAny()

        private fun beginAny(): SwiftConversionCost = SwiftConversionCostCounter().apply { addAnyConversion() }
    }
}
