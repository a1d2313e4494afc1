/*
 * Resolves type declarations through the recursive processor, accepting every type candidate in
 * checkCandidate and leaving the rest to type filtering and, when checkTypes is set, recursive
 * inference.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * checkUpToArgument becomes -1 when checkTypes is set and 0 otherwise.
 */
open class SwiftRecursiveTypeResolverProcessor(
  name: String?,
  context: SwiftPlace,
  callInfo: SwiftCallableReferenceInfo,
  checkTypes: Boolean,
  isAcceptMultipleTypes: Boolean)
  : SwiftRecursiveResolverProcessor<SwiftTypeSymbol>(
  name,
  context,
  SwiftDeclarationKind.TYPES,
  callInfo,
  if (checkTypes) -1 else 0,
  checkTypes,
  isAcceptMultipleTypes) {
  override val filteringStrategy: SwiftFilteringStrategy<SwiftTypeSymbol> = SwiftTypeFilteringStrategy(context)

  /**
   * Candidates are never rejected here; type filtering and recursive inference decide.
   */
  override fun checkCandidate(symbol: SwiftTypeSymbol, state: ResolveState): SwiftResolveResult.Validity {
    return SwiftResolveResult.Validity.VALID
  }
}
