/*
 * String argument description. isValid accepts every input, empty included, whatever isOptional
 * is.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe

class SwiftAttributeArgumentString(override val isOptional: Boolean = false) : SwiftAttributeArgumentDescription {
  override fun isValid(argument: @NlsSafe String): Boolean {
    return true
  }
}
