/*
 * Finds the generic variables a Swift type uses, by handing the type to the substitution utility's
 * collector.
 */
@file:JvmName("ResultKt")

package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject

fun collectDependencies(type: SwiftType): Set<GenericVariable> {
    // The cast requires a SwiftTypeObject; any other SwiftType throws ClassCastException here.
    return SwiftSubstitutionUtil.collectUsedGenericVariables(type as SwiftTypeObject)
}
