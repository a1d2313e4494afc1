/*
 * Holds a candidate type together with the generic variables it depends on and its covariance.
 * Equality compares dependencies and type but ignores covariance; hashing uses dependencies only,
 * which stays consistent with equals.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.types.SwiftType

class Substitution(val type: SwiftType, val dependencies: Set<GenericVariable>, val covariance: SwiftCovariance) {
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
