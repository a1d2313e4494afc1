/*
 * Holds Swift symbol attributes that carry no declaration specifiers. It reports an empty
 * specifier set and answers false to every specifier query. Equality and hashing go by the content
 * of the attribute array. Adding a specifier passes the attributes to
 * SwiftAttributesInfoImpl.create, so the result is no longer of this type.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftSymbolAttribute

import java.util.EnumSet

internal class SwiftAttributesOnlyInfo : SwiftAttributesInfo {

  // for serialization only
  @Suppress("DEPRECATION")
  @Deprecated("for serialization only")
  constructor() {
  }

  /**
   * The no-argument constructor leaves this unset, so reading it before it is assigned throws;
   * isEmpty, equals, hashCode and toString all read it.
   */
  override lateinit var attributes: Array<SwiftSymbolAttribute>

  constructor(attributes: Array<SwiftSymbolAttribute>) {
    this.attributes = attributes
  }

  override val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>
    get() = SwiftDeclarationSpecifiers.EMPTY_ENUM_SET

  override val isEmpty: Boolean
    get() = attributes.isEmpty()

  override fun contains(declarationSpecifier: SwiftDeclarationSpecifiers): Boolean = false

  override fun withAttributes(attributes: Array<SwiftSymbolAttribute>): SwiftAttributesOnlyInfo =
    SwiftAttributesOnlyInfo(attributes)

  override fun plus(declarationSpecifier: SwiftDeclarationSpecifiers): SwiftAttributesInfo =
    SwiftAttributesInfoImpl.create(attributes, declarationSpecifier)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SwiftAttributesOnlyInfo

    // Compares element by element, so two instances with separate but equal attribute arrays are
    // equal, which plain array equality would not give.
    return attributes.contentEquals(other.attributes)
  }

  override fun hashCode(): Int = attributes.contentHashCode()

  override fun toString(): String = attributes.joinToString(" ") { it.presentableText }
}
