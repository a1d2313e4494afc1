/*
 * Turns a member access on a qualifier whose type is still being inferred into a concrete type
 * equation. applySubstitutor infers the qualifier type held by the synthetic variable, then
 * resolves the member on it, retrying on the unwrapped optional when a subclass allows that. It
 * requires exactly one valid result and returns an equation that pairs the variable's type with
 * the member's substituted type as an invariant expectation. Subclasses supply the member lookup
 * and the unwrapping policy, and a flag blocks re-entry while a resolution is running.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.psi.impl.types.unwrapOptional

abstract class TypeMemberEquation<T : SwiftMemberSymbol>(
  protected val context: PsiElement,
  protected val variable: GenericVariable = GenericVariable.createSyntheticVariable("QualifiedType", context)
) : Equation {

  override val variables: Set<GenericVariable> = setOf(variable)

  /**
   * True only while applySubstitutor is running. It detects when resolving the member leads back
   * into this same equation.
   */
  private var inferenceStarted = false

  override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation {
    // Re-entry means the member's resolution depends on this equation's own answer, so it is
    // reported as incomplete rather than recursing without end.
    if (inferenceStarted) {
      throw IncompleteResolveException()
    }
    try {
      inferenceStarted = true
      // An empty list fails as unresolved and two or more results fail as ambiguous. Only a single
      // result goes on to type inference.
      val symbolResult = resolve(partialSubstitutor).let {
        when {
          it.isEmpty() -> throw InferenceFail("unresolved reference")
          it.size > 1 -> throw InferenceFail("ambiguous reference")
          else -> it[0]
        }
      }
      if (!symbolResult.isValidResult) {
        OCLog.LOG.error("Invalid result should not have been returned by resolveMember")
        throw InferenceFail("invalid result")
      }

      val actualType = inferReturnType(symbolResult)
      return ConcreteTypeEquation(variable.swiftType as SwiftTypeObject, SwiftExpectedTypeInfo.invariant(actualType), variables, SwiftPlace.of(context) as SwiftContext, comment)
    }
    finally {
      // The flag is reset even when InferenceFail or another exception escapes, so a failed
      // attempt does not block later calls.
      inferenceStarted = false
    }
  }

  /**
   * Looks the member up on the inferred type first. Only if that finds nothing, and the type is
   * optional and unwrapping is allowed, does it retry on the unwrapped, re-substituted type. For
   * example, nothing found on `Foo?` leads to a lookup on `Foo`.
   */
  private fun resolve(partialSubstitutor: SwiftPartialSubstitutor): List<SwiftSymbolResult<out T>> {
    val type = inferType(variable, partialSubstitutor)

    val results = resolveMember(type)
    if (results.isNotEmpty()) {
      return results
    }

    if (type is SwiftOptionalType && isOptionalUnwrappingAllowed()) {
      return resolveMember(partialSubstitutor.substitute(type.unwrapOptional()))
    }
    return emptyList()
  }

  protected abstract fun isOptionalUnwrappingAllowed(): Boolean

  protected abstract fun resolveMember(qualifierType: SwiftType): List<SwiftSymbolResult<out T>>

  /**
   * Default rule: takes the symbol's declared type and applies the result's substitutor to it. A
   * symbol with no type fails inference.
   */
  protected open fun inferReturnType(symbolResult: SwiftSymbolResult<out T>): SwiftType {
    val symbol = symbolResult.symbol
    val swiftType = symbol.swiftType ?: throw InferenceFail("symbol without type")

    return symbolResult.substitutor.substitute(swiftType)
  }
}
