/*
 * A value object for a generic clause's parameters and requirements. Equality and hash compare
 * both lists. create returns the shared EMPTY instance for an empty clause; otherwise it copies
 * both lists with toList, so later changes to the caller's lists do not reach the info. The
 * no-argument constructor leaves both fields unset until they are filled.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftRequirementInfo

/**
 * A generic clause as built from source: its parameters and its where-clause requirements.
 */
class SwiftGenericParametersInfoImpl : SwiftGenericParametersInfo {
  private lateinit var myParameters: List<SwiftGenericParameterSymbol>
  private lateinit var myRequirements: List<SwiftRequirementInfo>

  @Deprecated("for serialization only")
  constructor()

  private constructor(parameters: List<SwiftGenericParameterSymbol>, requirements: List<SwiftRequirementInfo>) {
    myParameters = parameters
    myRequirements = requirements
  }

  override val genericParameters: List<SwiftGenericParameterSymbol>
    get() = myParameters

  override val requirements: List<SwiftRequirementInfo>
    get() = myRequirements

  override fun equals(other: Any?): Boolean =
    this === other || other is SwiftGenericParametersInfoImpl && myParameters == other.myParameters && myRequirements == other.myRequirements

  override fun hashCode(): Int = 31 * myParameters.hashCode() + myRequirements.hashCode()

  /**
   * Lists only the parameter names, joined with ", ": parameters T and U give "<T, U>", and
   * requirements are left out.
   */
  override fun toString(): String = "<${myParameters.joinToString { it.name }}>"

  companion object {
    /**
     * Passing no parameters and no requirements yields SwiftGenericParametersInfo.EMPTY instead of
     * a new object, so every empty clause shares that one instance.
     */
    @JvmStatic
    fun create(parameters: List<SwiftGenericParameterSymbol>, requirements: List<SwiftRequirementInfo>): SwiftGenericParametersInfo =
      if (parameters.isEmpty() && requirements.isEmpty()) SwiftGenericParametersInfo.EMPTY
      else SwiftGenericParametersInfoImpl(parameters.toList(), requirements.toList())
  }
}
