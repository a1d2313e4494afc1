package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType

/**
 * Contract a resolver queries for one callable reference: its place, argument and expected types,
 * and the key its cached results are stored under.
 */
interface SwiftCallableReferenceInfo {

  val generics: List<SwiftType>

  val isQualified: Boolean

  /**
   * Returns the place (to resolve name in) that this particular entity is being resolved
   */
  val place: Any

  /**
   * Returns the [SwiftTupleType] of the call arguments of the current entity, or null.
   */
  fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType?

  /**
   * Returns the expected types of this entity.
   */
  fun getExpectedTypes(incomplete: Boolean): List<SwiftExpectedTypeInfo>

  /**
   * Whether this entity is a call
   */
  val isCall: Boolean

  /**
   * Returns key for references caching
   */
  val cacheKey: Any

  companion object {
    /**
     * String constants, so equal content means equal values wherever they are compared.
     */
    const val GENERIC_STATIC_PLACE = "GENERIC_STATIC_PLACE"
    const val GENERIC_NON_STATIC_PLACE = "GENERIC_NON_STATIC_PLACE"
  }
}
