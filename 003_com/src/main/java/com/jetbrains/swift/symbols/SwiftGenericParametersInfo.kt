package com.jetbrains.swift.symbols

/**
 * The generic clause of a declaration: its generic parameters and the requirements of its where clause.
 */
interface SwiftGenericParametersInfo {
  val genericParameters: List<SwiftGenericParameterSymbol>

  val requirements: List<SwiftRequirementInfo>

  val isEmpty: Boolean
    get() = genericParameters.isEmpty() && requirements.isEmpty()

  companion object {
    @JvmField
    val EMPTY: SwiftGenericParametersInfo = object : SwiftGenericParametersInfo {
      override val genericParameters: List<SwiftGenericParameterSymbol> get() = emptyList()
      override val requirements: List<SwiftRequirementInfo> get() = emptyList()
      override fun toString(): String = "SwiftGenericParametersInfo.EMPTY"
    }
  }
}
