/*
 * Argument description that accepts only exact, case-sensitive members of a fixed literal set. The
 * vararg constructor deduplicates its values into that set.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe

class SwiftAttributeArgumentLiteral(override val isOptional: Boolean = false, @NlsSafe val literals: Set<String>) : SwiftAttributeArgumentDescription {
  constructor(isOptional: Boolean = false, vararg literals: String) : this(isOptional, literals.toSet())

  override fun isValid(argument: @NlsSafe String): Boolean {
    return argument in literals
  }
}
