/*
 * Parameter item that forwards every query to a wrapped item; equality combines the runtime class,
 * the wrapped item and the reported type.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * A parameter item that answers from the item it wraps; subclasses change single answers (the type after a
 * substitution, the type of a dynamic parameter).
 */
open class DelegatingParameterItem : SwiftFunctionDomainType.ParameterItem {
  /**
   * lateinit because the no-argument constructor leaves it unset; any getter called before it is
   * assigned throws UninitializedPropertyAccessException.
   */
  private lateinit var item: SwiftFunctionDomainType.ParameterItem

  constructor(item: SwiftFunctionDomainType.ParameterItem) {
    this.item = item
  }

  @Deprecated("for serialization only")
  constructor()

  override fun getSwiftType(): SwiftType = item.swiftType

  override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = item.resolveResult

  override fun getExternalName(): String? = item.externalName

  override fun getInitializer(): SwiftExpression? = item.initializer

  override fun isOptional(): Boolean = item.isOptional

  override fun getInternalName(): String? = item.internalName

  override fun isVariadic(): Boolean = item.isVariadic

  /**
   * getSwiftType is virtual, so a subclass that changes the type also changes equality; the
   * javaClass check keeps a subclass from equalling a plain delegate over the same item.
   */
  override fun equals(other: Any?): Boolean =
    this === other || other is DelegatingParameterItem && javaClass == other.javaClass && item == other.item && swiftType == other.swiftType

  /**
   * Mixes the two parts that equals compares, so equal objects get equal hashes.
   */
  override fun hashCode(): Int = 31 * item.hashCode() + swiftType.hashCode()
}
