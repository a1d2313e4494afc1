/*
 * Pairs a list of properties with whether they are used for hashing or for equality.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.symbols.SwiftVariableSymbol

class SwiftGenerateEqualsHashValueElement(val properties: List<SwiftVariableSymbol>, val kind: Kind) {
  enum class Kind {
    HASH, EQUALS
  }
}
