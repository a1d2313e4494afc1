/*
 * Argument description that accepts any string, optional or required as constructed.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe

class SwiftAttributeArgumentAny(override val isOptional: Boolean = false) : SwiftAttributeArgumentDescription {
  override fun isValid(argument: @NlsSafe String): Boolean {
    return true
  }
}
