/*
 * Implements a function type that adds a parameter attribute to the async/throws kind and
 * attributes it inherits. Substitution builds a fresh instance in which only the domain and image
 * change, so the attribute survives. Visitors reach it through the attributed-parameter hook.
 */
package com.jetbrains.swift.psi.types

import com.jetbrains.swift.psi.impl.types.SwiftAttributedFunctionType
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftSymbolAttribute

class SwiftAttributedParameterFunctionTypeImpl : SwiftAttributedFunctionType, SwiftAttributedParameterFunctionType {

  /**
   * The serialization constructor leaves this unset, and reading it before it is assigned throws
   * UninitializedPropertyAccessException.
   */
  override lateinit var parameterAttribute: SwiftSymbolAttribute
    private set

  constructor(domain: SwiftFunctionDomainType, image: SwiftType, asyncThrowsKind: SwiftAsyncThrowsKind,
              attributes: SwiftAttributesInfo,
              parameterAttribute: SwiftSymbolAttribute) :
          super(domain, image, asyncThrowsKind, attributes) {
    this.parameterAttribute = parameterAttribute
  }

  @Deprecated("for serialization only")
  constructor()

  /**
   * All three extra values are passed on explicitly, because otherwise the substituted type would
   * lose its attributes.
   */
  override fun substitute(domain: SwiftFunctionDomainType, image: SwiftType): SwiftFunctionType =
          SwiftAttributedParameterFunctionTypeImpl(domain, image, asyncThrowsKind, attributes, parameterAttribute)

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitAttributedParameterFunctionType(this)
}
