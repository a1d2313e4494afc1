/*
 * Describes a function type that also carries one symbol attribute for its parameter.
 */
package com.jetbrains.swift.psi.types

import com.jetbrains.swift.symbols.SwiftSymbolAttribute

interface SwiftAttributedParameterFunctionType : SwiftFunctionType {
  val parameterAttribute: SwiftSymbolAttribute
}
