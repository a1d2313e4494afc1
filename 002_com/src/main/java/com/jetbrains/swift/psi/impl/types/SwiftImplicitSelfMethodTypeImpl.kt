/*
 * Describes a method type whose curried domain is the implicit Self placeholder and whose image is
 * the wrapped function type, so an unbound method reads as Self -> function. bindToReference
 * decides per call site whether to keep that curried form or to drop Self and return the inner
 * function. substitute yields the substituted subclass, which puts a concrete domain in place of
 * the placeholder.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitSelfMethodType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal open class SwiftImplicitSelfMethodTypeImpl : SwiftAbstractFunctionType, SwiftImplicitSelfMethodType {

  /**
   * The no-argument constructor leaves this unset, and Kotlin's lateinit makes image and
   * bindToSelf throw until it is assigned.
   */
  private lateinit var functionType: SwiftFunctionType

  constructor(functionType: SwiftFunctionType) {
    this.functionType = functionType
  }

  constructor()

  override val domain: SwiftFunctionDomainType
    get() = SwiftTypeFactory.getInstance().createDomainType(SwiftImplicitSelf)

  override val image: SwiftType
    get() = functionType

  override val asyncThrowsKind: SwiftAsyncThrowsKind
    get() = SwiftAsyncThrowsKind.NONE

  override val isAsync: Boolean
    get() = false

  override fun resolveAttribute(context: SwiftContext): SwiftTypeSymbol? = null

  /**
   * Uses equals with this instance rather than comparing parameter lists.
   */
  override fun hasSameSignature(type: SwiftFunctionType, context: SwiftContext): Boolean = type == this

  fun forceSwift2Autoclosure() {
    throw UnsupportedOperationException("Method cannot be autoclosure")
  }

  override val isThrows: Boolean
    get() = false

  override val isEscaping: Boolean
    get() = false

  fun isSwift2Autoclosure(): Boolean = false

  override fun isAutoclosure(): Boolean = false

  override fun getAttributes(): SwiftAttributesInfo = SwiftAttributesInfo.EMPTY

  override fun substitute(domain: SwiftFunctionDomainType, image: SwiftType) = SwiftSubstitutedImplicitSelfMethodTypeImpl(domain, image as SwiftFunctionType)

  /**
   * A metatype qualifier such as Type.method, or an unqualified call from a static context, keeps
   * the curried Self form. An instance qualifier, or an unqualified call from an instance context,
   * returns the bound inner function.
   */
  override fun bindToReference(calledReference: SwiftReferenceExpression): SwiftFunctionType {
    val qualifier = calledReference.qualifier
    return if (qualifier != null) {
      if (qualifier.type is SwiftMetaType) this else bindToSelf()
    }
    else if (calledReference.isInStaticContext()) this else bindToSelf()
  }

  override fun bindToSelf() = functionType
}
