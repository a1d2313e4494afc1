package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe

/**
 * What the argument of a Swift attribute looks like: whether it may be left out, and whether a given argument text is
 * acceptable.
 */
interface SwiftAttributeArgumentDescription {
  val isOptional: Boolean

  fun isValid(argument: @NlsSafe String): Boolean
}
