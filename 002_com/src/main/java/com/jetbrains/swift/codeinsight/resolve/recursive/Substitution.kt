/*
 * Pairs a type with the generic variables it still uses. Equality compares both fields, but the
 * hash uses only the dependencies, which keeps hashCode consistent with equals.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.types.SwiftType

internal class Substitution(val type: SwiftType, val dependencies: Set<GenericVariable>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Substitution

        if (dependencies != other.dependencies) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        return dependencies.hashCode()
    }
}
