/*
 * A Self type rebuilt from cached symbols, resolved lazily against the context given to init. When
 * resolving, result is preferred over cachedSelf, while getSelf always uses cachedSelf. init must
 * run before any resolve method, because projectFile is lateinit.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftCachedSelfClassType(
  val cachedSelf: SwiftCachedSymbol?,
  private val isParameterSelf: Boolean,
  val result: SwiftCachedSymbol?,
) : SwiftClassType, SwiftContextInitializable, SwiftSelfType {
  /**
   * Excluded from serialization; it must be set through init after loading, or reading it throws.
   */
  @Transient
  override lateinit var projectFile: SwiftContext

  override fun init(projectFile: SwiftContext) {
    this.projectFile = projectFile
  }

  override fun getReferenceName(): String = "Self"

  override fun advancedResolve(): SwiftResolveResult<out SwiftTypeSymbol> {
    // Falls back to cachedSelf when result is null; a symbol that is not a type symbol gives an
    // empty result.
    val symbol = (result ?: cachedSelf)?.getSymbol(projectFile) as? SwiftTypeSymbol
    return if (symbol != null) SwiftSymbolResult.create(symbol) else SwiftResolveResult.empty()
  }

  override fun getContext(): SwiftMemberSymbol? = null

  override fun resolveToSymbol(): SwiftTypeSymbol? {
    return advancedResolve().symbol
  }

  override fun getGenericArguments(): List<SwiftType> = emptyList()

  override fun isParameter(): Boolean = isParameterSelf

  /**
   * Returns itself, so callers resolving the type keep the Self form.
   */
  override fun resolveType(): SwiftType {
    return this
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
    return visitor.visitSelfType(this)
  }

  override fun getSelf(): SwiftTypeSymbol? {
    return cachedSelf?.getSymbol(projectFile) as? SwiftTypeSymbol
  }
}
