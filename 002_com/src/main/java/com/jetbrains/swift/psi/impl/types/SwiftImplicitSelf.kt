package com.jetbrains.swift.psi.impl.types

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Shared Self type used as the domain of unbound method types. It has no symbol of its own, so
 * callers must substitute it before any type check.
 */
internal object SwiftImplicitSelf : SwiftClassTypeImpl(), SwiftSelfType {

  override val self: SwiftTypeSymbol
    get() = throw UnsupportedOperationException("not implemented")

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T = visitor.visitSelfType(this)

  /**
   * Throws rather than answering, so an unsubstituted Self never quietly passes or fails an
   * assignability check.
   */
  override fun isAssignableFrom(type: SwiftType, context: PsiElement?): Boolean =
    throw UnsupportedOperationException("Should not be used unsubstituted")

  /**
   * Resolves to no symbol yet reports a valid, accessible result, so Self is not flagged as
   * unresolved. Reading element throws.
   */
  override fun advancedResolve(): SwiftSymbolResult<SwiftTypeSymbol> = object : SwiftSymbolResult<SwiftTypeSymbol> {
    override val element: PsiElement?
      get() = throw UnsupportedOperationException("not implemented")

    override fun getSymbol(): SwiftTypeSymbol? = null

    override fun getSubstitutor(): SwiftSubstitutor = SwiftSubstitutor.EMPTY

    override fun isValidResult() = true

    override fun isAccessible() = true
  }

  override fun getPresentation(kind: SwiftTypePresentationKind) = SwiftCommonClassNames.SELF_TYPE

  override fun getParameters() = listOf<SwiftType>()

  override fun getContext(): SwiftMemberSymbol? = null

  /**
   * Already resolved, so this returns the same singleton.
   */
  override fun resolveType() = this

  override val referenceName: String
    get() = SwiftCommonClassNames.SELF_TYPE

  override fun isDeclaredinParameterTypeOfProtocolMethod() = false
}
