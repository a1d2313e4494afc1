/*
 * Represents one constraint that a declared type must match a concrete actual type, with a
 * covariance setting. resolve infers generic-variable bindings into a shared
 * SwiftSubstitutorBuilder. check re-verifies the match after a full substitutor is known.
 * applySubstitutor returns an equation whose actual type has the current partial bindings applied.
 * All three go through doResolve, which throws InferenceFail when no substitutor can be built.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject

class ConcreteTypeEquation(
  private val declaration: SwiftTypeObject,
  private val actualType: SwiftExpectedTypeInfo,
  override val variables: Set<GenericVariable> = SwiftSubstitutionUtil.collectUsedGenericVariables(declaration),
  private val context: SwiftContext,
  override val comment: String,
) : SubstitutedEquation {
  override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation {
    val substitutor = partialSubstitutor.fullSubstitutor
    val type = actualType.type
    val substituted = substitutor.substitute(type)
    // Returning this when substitution changes nothing avoids a new object, and callers can tell
    // by identity that the equation made no progress.
    if (substituted.equalsInContext(type, context)) {
      return this
    }
    // The covariance of the original actual type is carried over unchanged; only the type is
    // replaced.
    val expectedTypeInfo = SwiftExpectedTypeInfo.of(substituted, actualType.covariance)
    return ConcreteTypeEquation(declaration, expectedTypeInfo, variables, context, comment)
  }

  override fun check(substitutor: SwiftSubstitutor) {
    val value = actualType
    val inferred = value.type
    // The actual type is checked for UNKNOWN before substitution.
    checkTypeIsNotUnknown(inferred)
    val substitutedType = substitutor.substitute(inferred)
    val substitutedDeclaration = substitutor.substitute(declaration)
    val helper = SwiftSubstitutorInferenceHelper(context, value.covariance)
    // Both sides are already fully substituted and a fresh empty builder is used, so checking
    // never writes bindings into any caller's builder; a mismatch surfaces only as InferenceFail.
    doResolve(substitutedDeclaration, substitutedType, SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, context.project), helper)
  }

  override fun resolve(substitutorBuilder: SwiftSubstitutorBuilder) {
    val value = actualType
    val inferred = value.type
    val helper =
      SwiftSubstitutorInferenceHelper(context, value.covariance, true) { it is GenericVariable }

    doResolve(declaration, inferred, substitutorBuilder, helper)
  }

  override val dependencies: Collection<GenericVariable>
    get() = SwiftSubstitutionUtil.collectUsedGenericVariables(actualType.type)

  override fun toString(): String {
    return "ConcreteTypeEquation(${declaration.presentableText}, $comment)"
  }

  private fun doResolve(
    type: SwiftTypeObject,
    actualType: SwiftType,
    substitutorBuilder: SwiftSubstitutorBuilder,
    helper: SwiftSubstitutorInferenceHelper,
  ) {
    // A function-domain declaration is matched argument by argument, and only against a tuple
    // actual type; any other actual type yields null and therefore InferenceFail.
    val substitutor = if (type is SwiftFunctionDomainType) {
      if (actualType is SwiftTupleType) {
        type.mapTupleArguments(actualType, context, helper, substitutorBuilder, false)
          ?.state
      }
      else null
    }
    else {
      // Every declaration that is not a function domain is cast to SwiftType and unified directly
      // by the helper.
      helper.check(type as SwiftType, actualType, substitutorBuilder)
    } ?: throw InferenceFail("building substitutor failed")

    // Bindings are copied back into the caller's builder only after a substitutor was built
    // successfully, so a failed match leaves the builder untouched.
    substitutor.mergeCopyBackInto(substitutorBuilder)
  }
}
