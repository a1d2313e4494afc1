/*
 * Argument description that accepts only text parseable as Int: "42" passes, "4.2" fails.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe

class SwiftAttributeArgumentInt(override val isOptional: Boolean = false) : SwiftAttributeArgumentDescription {
  override fun isValid(argument: @NlsSafe String): Boolean {
    return argument.toIntOrNull() != null
  }
}
