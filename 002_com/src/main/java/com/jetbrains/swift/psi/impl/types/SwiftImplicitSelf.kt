/*
 * Models the implicit Self type as a stateless singleton class type that visitors treat as a self
 * type. It resolves to itself and has no generic arguments, no member context and the reference
 * name Self. Its resolve result is valid and non-static, with no symbol and an empty substitutor.
 */
package com.jetbrains.swift.psi.impl.types

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal object SwiftImplicitSelf : SwiftClassTypeImpl(), SwiftSelfType {

  override fun getSelf(): SwiftTypeSymbol? = throw UnsupportedOperationException("not implemented")

  override fun isParameter() = false

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitSelfType(this)

  /**
   * Assignability checks throw, so this placeholder must be replaced by a concrete type before any
   * comparison.
   */
  override fun isAssignableFrom(type: SwiftType, context: SwiftContext): Boolean =
    throw UnsupportedOperationException("Should not be used unsubstituted")

  override fun advancedResolve(): SwiftResolveResult<out SwiftTypeSymbol?> = object : SwiftResolveResult<SwiftTypeSymbol> {
    override fun getElement(): PsiElement? = throw UnsupportedOperationException("not implemented")

    // Without a symbol, code that follows this resolve result cannot reach a declaration from the
    // bare Self placeholder.
    override fun getSymbol(): SwiftTypeSymbol? = null

    override fun getSubstitutor(): SwiftSubstitutor = SwiftSubstitutor.EMPTY

    // valid and accessible
    override fun getValidity() = SwiftResolveResult.Validity.VALID

    override fun isInStaticContext() = false
  }

  override fun getGenericArguments() = listOf<SwiftType>()

  override fun getContext(): SwiftMemberSymbol? = null

  override fun resolveType() = this

  override fun getReferenceName(): String = "Self"
}
