/*
 * Feeds the type aliases and associated types declared in a type's protocols to a symbol
 * processor. A super-type walker starts at the type with any extension removed, visits its
 * protocols and protocol extensions, and passes their members through a processor that keeps only
 * those two declaration kinds. The walk is guarded against recursion on the pair of base type and
 * looked-up name.
 */
@file:JvmName("SwiftProcessTypeAliasesAndAssociatedTypesKt")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

/**
 * Both kinds must be accepted by the incoming processor before any walk happens.
 */
private val ASSOCIATED_TYPE_AND_TYPE_ALIAS = EnumSet.of(SwiftDeclarationKind.associatedType, SwiftDeclarationKind.typeAlias)

/**
 * For each protocol mentioned [typeSymbol] (protocols inherit each other too) finds definitions of associated types
 * and type aliases.
 *
 * @param typeSymbol any swift type symbol
 * @param skipSelf if set to true, doesn't process [typeSymbol] itself, if it is protocol or protocol extension.
 */
fun processProtocolAssociatedTypesAndTypeAliases(typeSymbol: SwiftTypeSymbol?,
                                                 processor: SwiftSymbolProcessor,
                                                 skipSelf: Boolean): Boolean {
  // A null type has nothing to process, so the function returns true.
  typeSymbol ?: return true

  val base = typeSymbol.unwrapExtension()
  val skip = if (skipSelf) base else null

  // A null walker means the processor does not accept both kinds, so there is nothing to report.
  val walker = createWalkerForProtocolAssociatedTypesAndTypeAliases(processor, skip) ?: return true

  // doPreventingRecursion returns null when the same base and name are already being looked up.
  // That null is logged and then treated as true by the != false check, so only an explicit false
  // from the walk stops the caller.
  return RecursionManager.doPreventingRecursion(Pair.create(base, processor.name), false) { walker.walkUnsubstituted(base) }
    .also {
      if (it == null) OCLog.LOG.error("Recursion happened while looking up ${processor.name}")
    } != false
}

private fun createWalkerForProtocolAssociatedTypesAndTypeAliases(processor: SwiftSymbolProcessor,
                                                                 skip: SwiftTypeSymbol?): SwiftSuperTypesWalker? {
  if(!processor.kinds.containsAll(ASSOCIATED_TYPE_AND_TYPE_ALIAS)) return null

  val delegateProcessor = SwiftDelegatingProcessor<SwiftSymbol>(processor, ASSOCIATED_TYPE_AND_TYPE_ALIAS)

  // The walker needs a SwiftContext, so the processor's place is cast to one; a place of another
  // type would throw.
  return SwiftSuperTypesWalker(processor.place as SwiftContext) { symbol, state ->
    visitClass(symbol, skip, delegateProcessor, state)
  }
    .withSubstitutionMode(SwiftSuperTypesWalker.SuperTypeSubstitutionMode.RawTypesAllExtensions)
    .withContext(processor.place)
}

/**
 * Returning true keeps the walk going: non-protocol types and the skipped symbol are passed over.
 * A protocol's processMembers can return false to end the walk early.
 */
private fun visitClass(symbol: SwiftTypeSymbol,
                       skip: SwiftTypeSymbol?,
                       delegateProcessor: SwiftDelegatingProcessor<SwiftSymbol>,
                       state: ResolveState): Boolean {
  // delegateProcessor filters out all symbols except for type aliases and associated types.
  return !SwiftTypeUtil.isProtocolOrProtocolExtension(symbol) || symbol == skip || symbol.processMembers(delegateProcessor, state)
}
