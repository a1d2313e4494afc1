/*
 * Lists the generic variables a type uses; an empty set means the type is fully concrete.
 */
@file:JvmName("ResultKt")

package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftType

internal fun collectDependencies(type: SwiftType): MutableSet<GenericVariable> {
    return SwiftSubstitutionUtil.collectUsedGenericVariables(type)
}
