/*
 * Exposes an Objective-C macro to Swift as a global constant, with a Swift type and an optional
 * initializer text.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol

class SwiftObjcMacroSymbol(delegate: OCSymbol<*>, name: String, type: SwiftType, override val staticInitializerText: String?) : SwiftObjcVariableSymbol(delegate, name, type), SwiftVariableSymbol {
  override val declarationKind: SwiftDeclarationKind get() = SwiftDeclarationKind.globalVariable
  /**
   * The LET modifier makes the macro a constant, not a mutable global variable.
   */
  override val modifiers: SwiftModifierInfo = SwiftModifierInfo.LET
}
