/*
 * Resolves the generic variables of a candidate value into a substitutor, building on what an
 * earlier resolver found. If the earlier resolver is a GenericResolverImpl, the equation system
 * and result chain onto its own, so added values and found substitutions carry forward.
 * resolveEquations runs a ResolveSession over the value, maps each variable's full substitution to
 * its original generic parameter, and checks the value's equations. It then copies in any
 * original-substitutor entries that were not inferred.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol

class GenericResolverImpl(previousResolver: GenericResolver?) : GenericResolver {
  private val myEquationSystem: EquationSystem =
    EquationSystem((previousResolver as? GenericResolverImpl)?.myEquationSystem)

  private val myResult: Result =
    Result((previousResolver as? GenericResolverImpl)?.myResult)

  override fun addGenericValue(value: GenericValue<*>) {
    myEquationSystem.addGenericValue(value)
  }

  override fun resolveEquations(valueToTry: GenericValue<*>): SwiftSubstitutor? {

    val resolveSession = ResolveSession(valueToTry, myEquationSystem, myResult)
    resolveSession.resolve()
    val newSubstitutionMap = ContainerUtil.newHashMap<SwiftGenericParameterSymbol, SwiftType>()
    // Every generic variable must get a substitution, otherwise InferenceFail is thrown; a partial
    // substitutor is never returned.
    for (g in valueToTry.genericVariables) {

      val subst = myResult.getFullSubstitution(g)
      if (subst != null) {
        val typeParameterSymbol = g.originalGenericParameter
        newSubstitutionMap.put(typeParameterSymbol, subst)
      }
      else {
        throw InferenceFail("no substitution: " + g.name)
      }
    }

    checkEquations(valueToTry.equations)

    val originalSubstitutor = valueToTry.originalSubstitutor
    // Inferred types take precedence, and original entries only fill parameters that inference
    // left unset.
    for ((key, value) in originalSubstitutor.substitutionMap) {
      val keySymbol = key as SwiftGenericParameterSymbol
      val valueType = value as SwiftType
      if (!newSubstitutionMap.containsKey(keySymbol)) {
        newSubstitutionMap[keySymbol] = valueType
      }
    }
    val newSubstitutor = SwiftSubstitutorImpl.create(newSubstitutionMap, originalSubstitutor.associatedTypeSubstitutionMap, originalSubstitutor.self)
    return newSubstitutor
  }

  private fun checkEquations(equations: List<Equation>) {
    // Checks run against the accumulated result substitutor, not the new map built above.
    val substitutor: SwiftSubstitutor = myResult.substitutor
    equations.forEach { equation ->
      try {
        equation.check(substitutor)
      }
      catch (ignore: IncompleteResolveException) {
        throw InferenceFail("incomplete resolve")
      }
    }
  }
}
