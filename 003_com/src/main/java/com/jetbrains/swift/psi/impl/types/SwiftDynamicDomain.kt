/*
 * Models a function domain with no fixed parameter list, in which looking up any index yields a
 * parameter typed as the stored parameterType. It reports zero items and an empty item list, so
 * anything that walks the items sees nothing, while get accepts any index. Argument matching is
 * handed to SwiftFunctionCallMapper for a tuple of call arguments and to
 * SwiftFunctionTupleAssignabilityMapper for another domain. Equality, hashing and substitution
 * look only at parameterType, and parameterItem is carried along unchanged.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.impl.types.sequence.MapBuilder
import com.jetbrains.swift.psi.impl.types.sequence.SwiftFunctionCallMapper
import com.jetbrains.swift.psi.impl.types.sequence.SwiftFunctionTupleAssignabilityMapper
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance

/**
 * When indexed, returns the same parameter type for any index passed.
 */
class SwiftDynamicDomain(val parameterType: SwiftType,
                         private val parameterItem: SwiftFunctionDomainType.ParameterItem) : SwiftTypeObjectBase(), SwiftFunctionDomainType {

  /**
   * The index is never checked, so get(7) on this zero-item domain still succeeds. Each call
   * builds a fresh wrapper around parameterItem whose Swift type is overridden to parameterType.
   */
  override fun get(index: Int): SwiftFunctionDomainType.ParameterItem =
    object : DelegatingParameterItem(parameterItem) {
      override fun getSwiftType(): SwiftType = parameterType
    }

  /**
   * Zero even though get accepts any index, so callers that loop up to itemCount visit nothing.
   */
  override fun itemCount(): Int = 0

  override fun getItems(): List<SwiftFunctionDomainType.ParameterItem> = emptyList()

  /**
   * There are no stored items to offer, so the processor is never called and true is returned.
   */
  override fun processItems(processor: SwiftSymbolProcessor): Boolean {
    // do nothing!
    return true
  }

  override fun isVariadic(): Boolean = false

  /**
   * Only another SwiftDynamicDomain can match. With a context, the types are compared through
   * equalsInContext, and without one through plain equals. parameterItem is never compared.
   */
  override fun hasSameSignature(other: SwiftFunctionDomainType, context: SwiftContext?): Boolean =
    other is SwiftDynamicDomain &&
    if (context != null) parameterType.equalsInContext(other.parameterType, context) else parameterType == other.parameterType

  /**
   * Goes through the context-free path, so two domains whose parameterType is equal count as equal
   * whatever their parameterItem, which keeps this consistent with hashCode.
   */
  override fun equals(other: Any?): Boolean =
    other is SwiftDynamicDomain && hasSameSignature(other, null)

  override fun hashCode(): Int = parameterType.hashCode()

  /**
   * The builder is sized from the argument tuple's item count, and the fallback's lambda argument
   * is passed on to the mapper. Only the second component of the fallback's result is returned.
   */
  override fun <State> mapTupleArguments(arguments: SwiftTupleType, context: SwiftContext, assignabilityChecker: SwiftTypeCheckerWithVariance<State>, initialState: State & Any, partial: Boolean): SwiftCallArgumentMap<State>? =
    SwiftFunctionCallMapper.mapWithSwift6Fallback {
      MapBuilder<State>(arguments.itemCount(), arguments)
        .let { mapBuilder -> SwiftFunctionCallMapper(this, arguments.items, context, mapBuilder, assignabilityChecker, initialState, partial, it) }
    }.second

  override fun <State> mapFunctionDomain(domain: SwiftFunctionDomainType, assignabilityChecker: SwiftTypeCheckerWithVariance<State>, initialState: State & Any): SwiftCallArgumentMap<State>? =
    SwiftFunctionTupleAssignabilityMapper(this, domain, assignabilityChecker, initialState).map()

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitDynamicDomain(this)

  /**
   * Only parameterType is substituted. The same parameterItem is reused in the new domain.
   */
  fun substitute(substitutor: SwiftSubstitutor): SwiftDynamicDomain =
    SwiftDynamicDomain(substitutor.substitute(parameterType), parameterItem)
}
