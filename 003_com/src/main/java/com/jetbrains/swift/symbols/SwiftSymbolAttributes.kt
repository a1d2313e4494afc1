/*
 * Holds shared, interned attribute instances for common Swift attributes, each created from its
 * attribute text with null as the second argument.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl

object SwiftSymbolAttributes {

  @JvmField
  val AUTOCLOSURE: SwiftSymbolAttribute = SwiftSymbolAttributeImpl.createInterned("autoclosure", null)

  @JvmField
  val ESCAPING: SwiftSymbolAttribute = SwiftSymbolAttributeImpl.createInterned("escaping", null)

  /**
   * The field name IMPLICIT_NOESCAPE differs from the attribute text it interns, which is
   * noescape.
   */
  @JvmField
  val IMPLICIT_NOESCAPE: SwiftSymbolAttribute = SwiftSymbolAttributeImpl.createInterned("noescape", null)

  @JvmField
  val NONOBJC: SwiftSymbolAttribute = SwiftSymbolAttributeImpl.createInterned("nonobjc", null)

  @JvmField
  val OBJC_MEMBERS: SwiftSymbolAttribute = SwiftSymbolAttributeImpl.createInterned("objcMembers", null)
}
