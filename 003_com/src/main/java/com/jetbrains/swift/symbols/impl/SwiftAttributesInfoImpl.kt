/*
 * Pairs an attribute array with a set of declaration specifiers and treats the pair as a value.
 * Equality and hash compare the array contents and the set, so the companion's interner can merge
 * equal infos into one instance. The create factories copy the given set. Changes never touch an
 * instance: plus returns a new info with a copied set, and withAttributes goes through
 * SwiftAttributesInfo.create. The no-argument constructor leaves both lateinit fields unset, and
 * reading either one before it is filled throws.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.cidr.lang.OCInterner
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import java.util.EnumSet

/**
 * Attributes together with declaration specifiers (`@objc public final`). Holds its own copy of the specifier set.
 */
class SwiftAttributesInfoImpl : SwiftAttributesInfo {
  override lateinit var attributes: Array<SwiftSymbolAttribute>
  private lateinit var specifiers: EnumSet<SwiftDeclarationSpecifiers>

  @Deprecated("for serialization only")
  constructor()

  private constructor(attributes: Array<SwiftSymbolAttribute>, specifiers: EnumSet<SwiftDeclarationSpecifiers>) {
    this.attributes = attributes
    this.specifiers = specifiers
  }

  /**
   * Exposes the stored set itself, not a copy. Changing it would change this info's equality and
   * hash, including for an interned instance.
   */
  override val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>
    get() = specifiers

  override val isEmpty: Boolean
    get() = attributes.isEmpty() && specifiers.isEmpty()

  override fun contains(declarationSpecifier: SwiftDeclarationSpecifiers): Boolean = declarationSpecifier in specifiers

  override fun withAttributes(attributes: Array<SwiftSymbolAttribute>): SwiftAttributesInfo =
    SwiftAttributesInfo.create(attributes, specifiers)

  override fun plus(declarationSpecifier: SwiftDeclarationSpecifiers): SwiftAttributesInfo {
    // Returns this same instance when the specifier is already present; for example, plus(final)
    // on {public, final} makes no copy.
    if (declarationSpecifier in specifiers) return this
    // The EnumSet overload of copyOf also accepts an empty set, so no empty check is needed here.
    val set = EnumSet.copyOf(specifiers)
    set.add(declarationSpecifier)
    return SwiftAttributesInfoImpl(attributes, set)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SwiftAttributesInfoImpl) return false
    // Arrays compare by identity in equals, so their contents are compared element by element.
    return attributes.contentEquals(other.attributes) && specifiers == other.specifiers
  }

  /**
   * contentHashCode agrees with the contentEquals used in equals.
   */
  override fun hashCode(): Int = 31 * attributes.contentHashCode() + specifiers.hashCode()

  override fun toString(): String =
    (attributes.map { it.presentableText } + specifiers.map { it.text }).joinToString(" ")

  companion object {
    private val interner = OCInterner<SwiftAttributesInfoImpl>()

    /** The one kept instance equal to the info (read tables share their attribute infos). */
    fun intern(info: SwiftAttributesInfoImpl): SwiftAttributesInfoImpl = interner.intern(info)

    // EnumSet.copyOf on an empty collection that is not an EnumSet throws IllegalArgumentException
    // because it cannot find the element type, so the empty case uses noneOf.
    private fun copy(specifiers: Set<SwiftDeclarationSpecifiers>): EnumSet<SwiftDeclarationSpecifiers> =
      if (specifiers.isEmpty()) EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java) else EnumSet.copyOf(specifiers)

    @JvmStatic
    fun create(attributes: Array<SwiftSymbolAttribute>, declarationSpecifiers: Set<SwiftDeclarationSpecifiers>): SwiftAttributesInfo =
      SwiftAttributesInfoImpl(attributes, copy(declarationSpecifiers))

    @JvmStatic
    fun create(attributes: Collection<SwiftSymbolAttribute>, declarationSpecifiers: Set<SwiftDeclarationSpecifiers>): SwiftAttributesInfo =
      SwiftAttributesInfoImpl(attributes.toTypedArray(), copy(declarationSpecifiers))

    // EnumSet.of builds a new one-element set, so nothing is shared with the caller.
    @JvmStatic
    fun create(attributes: Array<SwiftSymbolAttribute>, declarationSpecifier: SwiftDeclarationSpecifiers): SwiftAttributesInfo =
      SwiftAttributesInfoImpl(attributes, EnumSet.of(declarationSpecifier))

    @JvmStatic
    fun create(declarationSpecifiers: Set<SwiftDeclarationSpecifiers>): SwiftAttributesInfo =
      SwiftAttributesInfoImpl(SwiftSymbolAttribute.EMPTY_ARRAY, copy(declarationSpecifiers))
  }
}
