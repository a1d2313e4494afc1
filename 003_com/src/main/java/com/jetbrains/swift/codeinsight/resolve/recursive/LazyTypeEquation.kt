/*
 * An equation whose actual type is computed only when a partial substitutor is applied, which
 * turns it into a concrete equation. Subclasses can override the check on the computed type.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTypeObject
import org.jetbrains.annotations.NonNls

open class LazyTypeEquation @JvmOverloads constructor(
  private val declaration: SwiftTypeObject,
  private val lazyActualType: (SwiftPartialSubstitutor) -> SwiftExpectedTypeInfo,
  override val variables: Set<GenericVariable> = SwiftSubstitutionUtil.collectUsedGenericVariables(declaration),
  private val context: SwiftContext,
  @NonNls override val comment: String
) : Equation {

  override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation {
    // Runs the lambda with the same substitutor, then substitutes its result fully.
    val value = partialSubstitutor.substituteFull(lazyActualType(partialSubstitutor))
    checkType(value)
    // The result keeps the same declaration, variables, context and comment.
    return ConcreteTypeEquation(declaration, value, variables, context, comment)
  }

  /**
   * By default it delegates to checkTypeIsNotUnknown; override this to change what is accepted.
   */
  protected open fun checkType(value: SwiftExpectedTypeInfo) {
    checkTypeIsNotUnknown(value.type)
  }

  override fun toString(): String {
    return "LazyTypeEquation(${declaration.presentableText}, ${comment})"
  }
}
