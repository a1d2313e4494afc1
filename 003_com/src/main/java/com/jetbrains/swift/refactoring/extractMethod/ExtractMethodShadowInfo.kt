/*
 * Records one symbol whose name clashes with a parameter of the extracted callable, and builds the
 * localized warning that says which declaration will shadow which.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol

class ExtractMethodShadowInfo(val symbol: SwiftSymbol, val isShadowedByParameter: Boolean) {
  val name: String = symbol.name

  fun createMessage(): String {
    // The flag swaps the two roles: when it is set, the parameter shadows the symbol's own
    // declaration kind, and otherwise that kind shadows the parameter.
    val shadower = if (isShadowedByParameter) SwiftDeclarationKind.parameter else symbol.declarationKind
    val shadowee = if (isShadowedByParameter) symbol.declarationKind else SwiftDeclarationKind.parameter

    return SwiftBundle.message("extract.method.0.1.will.be.shadowed.by.2.1", shadowee.descriptiveTextTitleCased, name, shadower.descriptiveText)
  }
}
