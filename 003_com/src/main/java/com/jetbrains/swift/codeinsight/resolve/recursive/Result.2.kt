package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject

typealias Result = Substitution

/**
 * The cast to SwiftTypeObject throws ClassCastException for any other SwiftType implementation.
 */
fun collectDependencies(type: SwiftType): Set<GenericVariable> {
    return SwiftSubstitutionUtil.collectUsedGenericVariables(type as SwiftTypeObject) as Set<GenericVariable>
}
