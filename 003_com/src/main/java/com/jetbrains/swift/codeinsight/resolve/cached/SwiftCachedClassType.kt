/*
 * Represents a class type whose target comes from a cached resolve result rather than from source.
 * Resolution converts that result in the context stored by init, so init must run before
 * advancedResolve or resolveToSymbol; until then, reading the lateinit projectFile throws.
 * resolveToSymbol takes the symbol from advancedResolve, and resolveType hands the type to the
 * shared class-type resolver.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class SwiftCachedClassType(
  val name: String,
  val result: SwiftCachedResolveResult?,
  generics: List<SwiftType>
) : SwiftClassType, SwiftContextInitializable {

  override fun getReferenceName() = name

  val generics: List<SwiftType> = generics

  /**
   * Marked transient, so the context is left out of serialization and must be supplied again
   * through init.
   */
  @Transient
  override lateinit var projectFile: SwiftContext

  override fun resolveType(): SwiftType = SwiftTypeUtil.resolveClassType(this)

  override fun advancedResolve(): SwiftResolveResult<out SwiftTypeSymbol> {
    val result = result.toResolveResult(projectFile, null)
    @Suppress("UNCHECKED_CAST")
    return result as SwiftResolveResult<out SwiftTypeSymbol>
  }

  override fun getContext(): SwiftMemberSymbol? {
    return null
  }

  override fun resolveToSymbol(): SwiftTypeSymbol? {
    return advancedResolve().symbol
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
    return visitor.visitClassType(this)
  }

  override fun getGenericArguments(): List<SwiftType> = generics

  override fun init(projectFile: SwiftContext) {
    this.projectFile = projectFile
  }
}
