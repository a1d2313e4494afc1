package com.jetbrains.swift.symbols

import com.jetbrains.swift.psi.SwiftExpression

interface SwiftInitializerOwnerSymbol : SwiftSymbol {
  fun getInitializer(): SwiftExpression?

  /**
   * Alternative initializer as a string for the symbol.
   */
  fun getStaticInitializerText(): String? {
    // By default there is no textual initializer; implementers override this where one exists.
    return null
  }
}
