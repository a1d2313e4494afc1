/*
 * Extends the type checker contract with a variance value that every implementer must expose.
 */
package com.jetbrains.swift.psi.types.sequence

import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance

/**
 * Интерфейс проверяльщика
 */
interface SwiftTypeCheckerWithVariance<State> : SwiftTypeChecker<State> {
  val variance: SwiftCovariance
}
