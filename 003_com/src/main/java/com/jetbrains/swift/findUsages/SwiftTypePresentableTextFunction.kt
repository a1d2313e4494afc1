/*
 * Maps a type symbol to its Swift type's presentable text.
 */
package com.jetbrains.swift.findUsages

import com.jetbrains.swift.symbols.SwiftTypeSymbol

private object SwiftTypePresentableTextFunction : (SwiftTypeSymbol) -> String {
  override fun invoke(it: SwiftTypeSymbol) = it.swiftType.presentableText
}
