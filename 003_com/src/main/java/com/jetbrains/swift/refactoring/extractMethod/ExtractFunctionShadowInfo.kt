/*
 * Describes one name clash between a new parameter and an existing symbol, and turns it into a
 * localized warning.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol

class ExtractFunctionShadowInfo(val symbol: SwiftSymbol, private val isShadowedByParameter: Boolean) {
  val name: String = symbol.name

  fun createMessage(): String {
    // The flag swaps the roles: if true, a parameter shadows the symbol's declaration kind;
    // otherwise the symbol shadows a parameter.
    val shadower = if (isShadowedByParameter) SwiftDeclarationKind.parameter else symbol.declarationKind
    val shadowee = if (isShadowedByParameter) symbol.declarationKind else SwiftDeclarationKind.parameter

    return SwiftBundle.message("extract.method.0.1.will.be.shadowed.by.2.1",
                               shadowee.descriptiveTextTitleCased,
                               name,
                               shadower.descriptiveText)
  }
}
