package com.jetbrains.swift.symbols

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference

/**
 * A precedence group declaration: its associativity, whether it is an assignment, and its relations to other groups.
 */
interface SwiftPrecedenceGroupSymbol : SwiftSymbol, SwiftOperatorPrecedence {
  fun getHigherThan(): List<SwiftPrecedenceGroupReference>

  fun getLowerThan(): List<SwiftPrecedenceGroupReference>
}
