/*
 * Builds a warning that a symbol and a parameter of the extracted method share a name, so one will
 * shadow the other. The flag decides which side is the parameter and which keeps the symbol's own
 * declaration kind.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol

class ExtractMethodShadowInfo(val symbol: SwiftSymbol, val isShadowedByParameter: Boolean) {
  val name: String = symbol.name

  fun createMessage(): String {
    val shadower = if (isShadowedByParameter) SwiftDeclarationKind.parameter else symbol.declarationKind
    val shadowee = if (isShadowedByParameter) symbol.declarationKind else SwiftDeclarationKind.parameter
    return SwiftBundle.message("extract.method.0.1.will.be.shadowed.by.2.1", StringUtil.capitalize(shadowee.descriptiveText), name, shadower.descriptiveText)
  }
}
