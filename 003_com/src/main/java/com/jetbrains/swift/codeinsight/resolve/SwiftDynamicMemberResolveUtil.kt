/*
 * Resolves a member name on a type that supports dynamic member lookup, by turning matching
 * subscripts into synthetic dynamic properties. processDynamicMembers first checks the type. It
 * then visits each symbol result the type resolves to and keeps only valid implementation types.
 * For each one it runs a subscript resolver processor over the class members, passing the resolved
 * substitutor as resolve state. Candidates from all visited type symbols are concatenated. When a
 * type yields none and a name was given, an INVALID placeholder property stands in for it.
 */
@file:JvmName("SwiftDynamicMemberResolveUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDynamicSubscriptResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftDynamicPropertySymbol
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftSyntheticMemberFactory
import com.jetbrains.swift.codeinsight.attributes.isDynamicMemberLookupType

fun processDynamicMembers(type: SwiftType, name: String?, ref: SwiftReferenceExpression, callInfo: SwiftCallableReferenceInfo): List<SwiftSymbolResult<out SwiftSymbol>> {
  // Types without dynamic member lookup skip resolution entirely and produce an empty list.
  if (!type.isDynamicMemberLookupType(SwiftContext.of(ref))) return emptyList()
  val symbols: MutableList<SwiftSymbolResult<out SwiftSymbol>> = arrayListOf()
  SwiftTypeUtil.resolveSymbolResults(type) { result ->
    val symbolResult = result.asValidSymbolResult() ?: return@resolveSymbolResults true
    val typeSymbol = symbolResult.symbol as SwiftTypeSymbol
    // Declaration kinds that are not implementation types add nothing and let the walk go on.
    if (!typeSymbol.declarationKind.isImplementationType) return@resolveSymbolResults true
    // The substitutor of this resolved type is carried as ResolveState into member processing, so
    // subscript matching sees the type's substitutions.
    val resolveState = symbolResult.substitutor.asResolveState()
    val candidates = collectSubscriptCandidates(typeSymbol, name, ref, callInfo, resolveState)
    if (candidates.isNotEmpty()) {
      symbols.addAll(candidates)
    }
    else if (name != null) {
      // Always push at least one symbol even if there is no proper subscript for supplied arguments
      symbols.add(createInvalidPlaceholderResult(typeSymbol, name))
    }
    // Returning true keeps the walk going, so a type that resolves to several symbols gathers
    // candidates from each.
    true
  }
  return symbols
}

/**
 * The placeholder is marked INVALID and carries an empty substitutor, so it fills the result
 * without counting as a proper match.
 */
private fun createInvalidPlaceholderResult(typeSymbol: SwiftTypeSymbol, name: String): SwiftSymbolResult<SwiftVariableSymbol> =
  SwiftSymbolResult.create(SwiftSyntheticMemberFactory(typeSymbol).createInvalidSyntheticDynamicProperty(name),
                           SwiftSubstitutor.EMPTY, SwiftResolveResult.Validity.INVALID)


/**
 * @param name might be null
 */
private fun collectSubscriptCandidates(
  typeSymbol: SwiftTypeSymbol,
  name: String?,
  ref: SwiftReferenceExpression,
  callInfo: SwiftCallableReferenceInfo,
  resolveState: ResolveState
): List<SwiftSymbolResult<SwiftDynamicPropertySymbol>> {
  // The processor receives ref, callInfo and name, with name possibly null, and fills
  // dynamicMemberResults while processClassSymbolMembers feeds it members.
  val resolveProcessor = SwiftDynamicSubscriptResolverProcessor(ref, callInfo, name)
  processClassSymbolMembers(typeSymbol, resolveState, resolveProcessor)
  return resolveProcessor.dynamicMemberResults
}
