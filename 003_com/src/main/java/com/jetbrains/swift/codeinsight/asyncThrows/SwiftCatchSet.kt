/*
 * Models the set of error types that a catch construct handles, checking each candidate error
 * against stored expected-type entries in one context. union returns an anonymous subclass that
 * asks both operands, so unions nest and are evaluated at call time.
 */
package com.jetbrains.swift.codeinsight.asyncThrows

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

open class SwiftCatchSet(private val types: List<SwiftExpectedTypeInfo>, private val context: SwiftContext) {

    open fun isEmpty() = types.isEmpty()

    open fun accepts(error: SwiftType) = types.any { it.accepts(error, context) }

    /**
     * The returned object keeps an empty list of its own and delegates both methods, so later
     * overrides in either operand still apply.
     */
    fun union(other: SwiftCatchSet): SwiftCatchSet {
        return object : SwiftCatchSet(emptyList(), context) {

            override fun isEmpty(): Boolean {
                return this@SwiftCatchSet.isEmpty() && other.isEmpty()
            }

            override fun accepts(error: SwiftType): Boolean {
                return this@SwiftCatchSet.accepts(error) || other.accepts(error)
            }
        }
    }


    companion object {

        fun catchAll(context: SwiftContext): SwiftCatchSet {
            // The single entry is a contravariant expectation of SwiftType.ANY.
            return SwiftCatchSet(listOf(SwiftExpectedTypeInfo.contravariant(SwiftType.ANY)), context)
        }

        fun catchNone(context: SwiftContext): SwiftCatchSet {
            return SwiftCatchSet(emptyList(), context)
        }
    }
}
