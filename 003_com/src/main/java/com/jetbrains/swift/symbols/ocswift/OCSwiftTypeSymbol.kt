package com.jetbrains.swift.symbols.ocswift

import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Marks an OCSwiftSymbol that wraps a Swift type symbol, typed through Original.
 */
interface OCSwiftTypeSymbol<Original : SwiftTypeSymbol> : OCSwiftSymbol {
  val originalSymbol: Original
}
