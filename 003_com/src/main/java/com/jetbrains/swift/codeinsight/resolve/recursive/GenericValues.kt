/*
 * Builds a generic value for a resolved symbol. It swaps the symbol's own generic parameters for
 * fresh inference variables and builds the caller's value from a result that carries that
 * substitutor. It then gathers equations that later constrain those variables. The equations come
 * from explicit generic arguments, the incoming substitutor, call arguments, generic requirements
 * and a caller hook. A lazy expected-type equation is kept apart unless the type is already fully
 * substituted. prepareSubstitutor must run before prepareType, so that the prepared type holds the
 * same variables that the equations and the returned value refer to.
 */
@file:JvmName("GenericValues")

package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.addIfNotNull
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftGenericHelper
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.reference.isCall
import com.jetbrains.swift.codeinsight.resolve.reference.place

/**
 * The returned value keeps the untouched symbolResult and its original substitutor, while
 * valueBuilder sees the copy with fresh variables. JvmOverloads gives Java callers overloads
 * without genericHelper and moreEquations.
 */
@JvmOverloads
fun <T, Symbol : SwiftSymbol> createGenericValue(
  symbolResult: SwiftSymbolResult<Symbol>,
  callInfo: SwiftCallableReferenceInfo,
  context: SwiftPlace,
  valueBuilder: (SwiftSymbolResult<Symbol>) -> T,
  genericHelper: SwiftGenericHelper<in Symbol> = SwiftGenericHelper(callInfo, context),
  moreEquations: (MutableList<Equation>, SwiftType) -> Unit = { _, _ -> }
): GenericValue<T, SwiftSymbolResult<Symbol>> {
  val symbol = symbolResult.symbol
  val originalSubstitutor = symbolResult.substitutor
  // Throws a NullPointerException before any work when the symbol has no type.
  symbol.swiftType!!
  val substitutor = prepareSubstitutor(symbolResult)
  val result = symbolResult.withSubstitutor(substitutor)
  val value = valueBuilder(result)
  // Prepared with the fresh substitutor, so the generic variables collected next are the ones just
  // created. It throws if no type can be prepared.
  val preparedType = SwiftTypeUtil.prepareType(symbol, substitutor, callInfo, symbolResult.isInStaticContext)!!
  val genericVariables = SwiftSubstitutionUtil.collectUsedGenericVariables(preparedType)

  // Both substitutors are needed. The fresh one feeds requirement equations; the original one
  // relates variables to bindings already known and substitutes argument types.
  val equations = collectEquations(symbol, substitutor, originalSubstitutor, preparedType, callInfo,
                                   genericVariables, genericHelper, moreEquations, context)

  // Zero or one entry; see createAdditionalEquation.
  val additionalEquations: List<AdditionalLazyTypeEquation> = listOfNotNull(createAdditionalEquation(preparedType, callInfo, context))

  return BasicGenericValue(genericVariables, equations, additionalEquations, value, callInfo, originalSubstitutor, symbolResult)
}

// Replaces the symbol's own generic parameters with fresh inference variables
private fun prepareSubstitutor(symbolResult: SwiftSymbolResult<*>): SwiftSubstitutor {
  val substitutor = symbolResult.substitutor
  val generics = SwiftSubstitutionUtil.collectGenerics(symbolResult.symbol, false)
  // Copied, so the caller's substitutor map stays unchanged.
  val substitutionMap = substitutor.genericParameterSubstitutionMap.toMutableMap()
  for (generic in generics) {
    // Overwrites any existing binding. For example, a function <T> resolved with {T: Int} ends up
    // with T mapped to a new variable type.
    val genericVariable = GenericVariable(generic)
    substitutionMap[generic] = genericVariable.swiftType
  }
  // The associated-type map, self and parameterSelf carry over unchanged.
  return SwiftSubstitutorImpl.create(substitutionMap,
                                     substitutor.associatedTypeSubstitutionMap, substitutor.self, substitutor.parameterSelf)
}

/**
 * Order of equations: explicit generics, substitution, argument, requirements, then the caller
 * hook last.
 */
private fun <Symbol : SwiftSymbol> collectEquations(
  symbol: Symbol,
  substitutor: SwiftSubstitutor,
  originalSubstitutor: SwiftSubstitutor,
  preparedType: SwiftType,
  callInfo: SwiftCallableReferenceInfo,
  genericVariables: LinkedHashSet<GenericVariable>,
  genericHelper: SwiftGenericHelper<in Symbol>,
  additionalEquations: (MutableList<Equation>, SwiftType) -> Unit,
  context: SwiftPlace
): List<Equation> {
  val equations: MutableList<Equation> = mutableListOf()
  if (symbol is SwiftTypeSymbol || symbol is SwiftInitializerSymbol) {
    // Only types and initializers can carry explicit generic arguments here; addIfNotNull skips a
    // missing equation.
    equations.addIfNotNull(genericHelper.createExplicitGenericEquation(context, genericVariables, symbol))
  }
  equations += createSubstitutionEquations(context, genericVariables, originalSubstitutor, "call substituted generics")
  when {
    // A non-function type, or a reference not used as a call, gets no argument equation.
    preparedType !is SwiftFunctionType || !callInfo.isCall -> {
    }
    else -> {
      val domain = preparedType.domain
      // Lazy, so argument types are computed only when a partial substitutor is applied.
      equations.add(LazyTypeEquation(domain, {
        val argumentType = callInfo.getCallArguments(-1, true)
                           ?: SwiftType.UNKNOWN.also { OCLog.LOG.error("Call info is expected to be not null as `callInfo.isCall() was true`, cur = ${callInfo.isCall}, $callInfo") }
        SwiftExpectedTypeInfo.covariant(originalSubstitutor.substitute(argumentType))
      }, comment = "argument equation", context = context))
    }
  }
  when (symbol.declarationKind) {
    in SwiftDeclarationKind.IMPLEMENTATION_TYPES,
    in SwiftDeclarationKind.CALLABLES -> {
      // The cast throws if a symbol of these kinds is not a SwiftGenericOwnerSymbol.
      equations += createRequirementEquations(symbol as SwiftGenericOwnerSymbol, substitutor, context)
    }
    else -> {}
  }
  // The hook sees all earlier equations and the prepared type, so it can append to them.
  additionalEquations(equations, preparedType)
  return equations
}

private fun createAdditionalEquation(
  preparedType: SwiftType,
  callInfo: SwiftCallableReferenceInfo,
  context: SwiftPlace
): AdditionalLazyTypeEquation? {
  // For a call, or an enum case in a case pattern (`.ok`, `.ok(let v)` match values of the enum type), the expected
  // type constrains the function's result; otherwise it constrains the whole type.
  val image = if ((callInfo.isCall || callInfo.place.parent is SwiftEnumCasePattern) && preparedType is SwiftFunctionType) preparedType.image else preparedType
  // A fully substituted image has no variables left to infer, so no equation is made.
  if (SwiftSubstitutionUtil.isFullySubstitutedType(image)) {
    return null
  }
  return AdditionalLazyTypeEquation(image, {
    // The lambda gets the current partial substitutor and passes it to getExpectedTypes.
    SwiftExpectedTypeInfo.extractSingleInfo(callInfo.getExpectedTypes(false, it))
  }, context = context, comment = "call expected type")
}
