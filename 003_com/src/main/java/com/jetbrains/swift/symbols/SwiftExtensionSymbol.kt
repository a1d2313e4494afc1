/*
 * Describes an extension by the type it extends, which can be resolved to a type symbol or viewed
 * as a class type; either may be null.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftType

interface SwiftExtensionSymbol : SwiftTypeSymbol {
  val baseType: SwiftType

  fun resolveBaseTypeSymbol(): SwiftTypeSymbol? {
    return SwiftTypeUtil.resolveClassTypeSymbol(baseType)
  }

  fun getBaseClassType(): SwiftClassType? {
    return baseType.asSwiftClassType()
  }

  override fun getDocString(): String?
}
