/*
 * Contract for producing the full Swift source text of a hashing member from a candidate's
 * properties and the given flags.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers

import java.util.EnumSet

interface SwiftGenerateHashValueGenerator {
  /**
   * Implementations return the finished member text, including its specifiers.
   */
  @NlsSafe
  fun generateHashValue(candidate: SwiftGenerateEqualsHashValueElement,
                        shouldHashType: Boolean,
                        hashSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                        shouldCallSuperHash: Boolean): String
}
