/*
 * Models Swift's `Self` type as seen from a member symbol: it resolves to the type that encloses
 * that member, passed through unwrapExtension. That resolved symbol, together with a flag marking
 * `Self` in a protocol method's parameter type, drives resolution, equality and hashing. The
 * no-argument constructor leaves memberContext unset, and reading an unset lateinit property
 * throws.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.Objects
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

class SwiftSelfTypeImpl : SwiftClassTypeImpl, SwiftSelfType {
  @Suppress("DEPRECATION")
  @Deprecated("for serialization only")
  constructor()

  private lateinit var memberContext: SwiftMemberSymbol

  private var declaredInParameterTypeOfProtocolMethod: Boolean = false

  constructor(memberContext: SwiftMemberSymbol, declaredInParameterTypeOfProtocolMethod: Boolean) {
    this.memberContext = memberContext
    // typeSymbol reads memberContext, so it must be assigned first; the flag survives only when
    // the enclosing type is a protocol.
    this.declaredInParameterTypeOfProtocolMethod = declaredInParameterTypeOfProtocolMethod && typeSymbol is SwiftProtocolSymbol
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitSelfType(this)

  override fun advancedResolve(): SwiftResolveResult<out SwiftTypeSymbol?> {
    // Yields an empty result when no enclosing type symbol is found.
    return self?.let {
      SwiftSymbolResult.create(it)
    } ?: SwiftResolveResult.empty()
  }

  override fun getGenericArguments() = emptyList<SwiftType>()

  override fun getContext() = memberContext

  override fun getReferenceName() = "Self"

  override fun resolveType() = this

  override fun getSelf(): SwiftTypeSymbol? = typeSymbol?.let { it.unwrapExtension() }

  // The context itself when it declares a type, otherwise the type around it
  private val typeSymbol: SwiftTypeSymbol?
    get() {
      val memberContext = memberContext
      if (memberContext is SwiftTypeSymbol && memberContext.declarationKind.isDeclarationType()) {
        return memberContext
      }
      return memberContext.surroundingTypeSymbol
    }

  override fun isParameter() = declaredInParameterTypeOfProtocolMethod

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is SwiftType) {
      return false
    }
    // Compares the resolved symbol and flag, not memberContext, so `Self` from two members of one
    // type is equal.
    val otherSelfType = (other as? SwiftType).asSelfType() ?: return false
    return isParameter() == otherSelfType.isParameter() && self == otherSelfType.self
  }

  /**
   * Hashes the same two values that equals compares.
   */
  override fun hashCode() = Objects.hash(self, declaredInParameterTypeOfProtocolMethod)
}
