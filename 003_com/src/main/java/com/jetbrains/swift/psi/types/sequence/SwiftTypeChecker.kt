package com.jetbrains.swift.psi.types.sequence

import com.jetbrains.swift.psi.types.SwiftType

/**
 * Checks one type against another while mapping sequences (arguments to parameters, tuple to tuple), carrying a
 * state; null when they do not match.
 */
fun interface SwiftTypeChecker<State> {
  fun check(type: SwiftType, otherType: SwiftType, state: State): State?
}
