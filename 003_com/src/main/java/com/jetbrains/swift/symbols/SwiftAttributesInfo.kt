/*
 * Holds a symbol's attributes and declaration specifiers. Each derived value comes from either
 * returning this unchanged or building a new instance through withAttributes or the create
 * factories. The factories choose the form by content: EMPTY when both parts are empty, an
 * attributes-only object when there are no specifiers, and an implementation holding both
 * otherwise. Staticness and the objc attribute are read from these two parts.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.swift.symbols.impl.SwiftAttributesInfoImpl
import com.jetbrains.swift.symbols.impl.SwiftAttributesOnlyInfo
import java.util.EnumSet
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

interface SwiftAttributesInfo {
  val attributes: Array<SwiftSymbolAttribute>

  val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>

  val isEmpty: Boolean

  fun getAttribute(attribute: String): SwiftSymbolAttribute? {
    // Returns the first attribute with that name, so any later attribute with the same name is
    // never returned.
    return attributes.firstOrNull { it.name == attribute }
  }

  fun hasAttribute(attribute: String): Boolean {
    return attributes.any { it.name == attribute }
  }

  operator fun contains(attribute: SwiftSymbolAttribute): Boolean {
    return attributes.contains(attribute)
  }

  operator fun contains(declarationSpecifier: SwiftDeclarationSpecifiers): Boolean

  fun withAttributes(attributes: Array<SwiftSymbolAttribute>): SwiftAttributesInfo

  /* Strip attribute with given name if any */
  fun stripAttribute(attribute: String): SwiftAttributesInfo {
    return filterAttributes { it.name != attribute }
  }

  fun filterAttributes(predicate: (SwiftSymbolAttribute) -> Boolean): SwiftAttributesInfo {
    val filtered = attributes.filter(predicate)
    // The same instance is returned when the predicate keeps every attribute, so no new object is
    // built when nothing is removed.
    return if (filtered.size == attributes.size) this else withAttributes(filtered.toTypedArray())
  }

  fun stripDeclarationSpecifiers(): SwiftAttributesInfo {
    // Rebuilds from the attributes alone, dropping all specifiers; with no attributes the result
    // is EMPTY.
    return create(attributes)
  }

  operator fun plus(attribute: SwiftSymbolAttribute): SwiftAttributesInfo {
    // Membership is checked with the attribute's equals rather than by name.
    return if (contains(attribute)) this else withAttributes(attributes + attribute)
  }

  operator fun plus(declarationSpecifier: SwiftDeclarationSpecifiers): SwiftAttributesInfo

  operator fun plus(other: SwiftAttributesInfo): SwiftAttributesInfo {
    return when {
                 isEmpty -> other
                 other.isEmpty -> this
                 else -> {
                   // Merging through a set drops attributes that are equal; its insertion order
                   // puts this object's attributes first.
                   val set = attributes.toMutableSet()
                   set.addAll(other.attributes)
                   // The specifier set is copied so that neither operand's EnumSet is changed by
                   // the merge.
                   val specifiers = EnumSet.copyOf(declarationSpecifiers)
                   specifiers.addAll(other.declarationSpecifiers)
                   create(set.toTypedArray(), specifiers)
                 }
               }
  }

  val staticness: SwiftStaticness
    get() = when {
              // CLASS is checked before STATIC, so a set holding both gives CLASS.
              SwiftDeclarationSpecifiers.CLASS in this -> SwiftStaticness.CLASS
              SwiftDeclarationSpecifiers.STATIC in this -> SwiftStaticness.STATIC
              else -> SwiftStaticness.NOT_STATIC
            }

  val objcAttribute: SwiftSymbolAttributeObjc?
    get() = getAttribute("objc") as? SwiftSymbolAttributeObjc

  companion object {
    @JvmField
    val EMPTY: SwiftAttributesInfo = SwiftAttributesOnlyInfo(SwiftSymbolAttribute.EMPTY_ARRAY)

    @JvmStatic
    fun create(attributes: Array<SwiftSymbolAttribute>, declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftAttributesInfo {
      return when {
               // An empty side falls through to a simpler factory; when both sides are empty the
               // result is EMPTY.
               attributes.isEmpty() -> create(declarationSpecifiers)
               declarationSpecifiers.isEmpty() -> create(attributes)
               else -> SwiftAttributesInfoImpl.create(attributes, declarationSpecifiers)
             }
    }

    @JvmStatic
    fun create(declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftAttributesInfo {
      return if (declarationSpecifiers.isEmpty()) EMPTY else SwiftAttributesInfoImpl.create(declarationSpecifiers)
    }

    fun create(attributes: Array<SwiftSymbolAttribute>): SwiftAttributesInfo {
      return if (attributes.isEmpty()) EMPTY else SwiftAttributesOnlyInfo(attributes)
    }

    fun create(attribute: SwiftSymbolAttribute): SwiftAttributesInfo {
      return create(arrayOf(attribute))
    }
  }
}
