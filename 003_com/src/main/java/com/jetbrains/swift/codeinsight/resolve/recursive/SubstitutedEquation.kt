package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder

/**
 * An equation whose actual side is known (the substitutions found so far applied): it can bind variables
 * ([resolve]) and be checked against the final substitutor ([check], which throws [InferenceFail] when it does not
 * hold).
 */
interface SubstitutedEquation : Equation {
  /** The variables that must be solved before this equation's actual side is final. */
  val dependencies: Collection<GenericVariable>

  /** Binds the equation's variables into [substitutorBuilder] (throws [InferenceFail] on a contradiction). */
  fun resolve(substitutorBuilder: SwiftSubstitutorBuilder)

  /** Checks the equation against the solved [substitutor]; throws [InferenceFail] if it does not hold. */
  fun check(substitutor: SwiftSubstitutor)
}
