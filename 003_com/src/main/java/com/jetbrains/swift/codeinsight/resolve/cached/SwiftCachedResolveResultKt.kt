/*
 * Bridges a SwiftContext to cached resolve data. A nullable cached result becomes a resolve
 * result, and both a null receiver and an unrestorable symbol give an empty one. A context becomes
 * a lazily built inclusion context that the cached symbol and substitutor lookups read.
 */
@file:JvmName("SwiftCachedResolveResultKt")

package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftSymbol

fun SwiftCachedResolveResult?.toResolveResult(context: SwiftContext, info: SwiftGenericReferenceInfo?): SwiftResolveResult<out SwiftSymbol> =
  this?.toSymbolResult(context, info) ?: SwiftResolveResult.empty<SwiftSymbol>()

fun SwiftCachedSymbol.getSymbol(context: SwiftContext) = getSymbol(context.toLazyInclusionContext())

/**
 * NONE mode does no synchronization, so this Lazy is meant for use on one thread. A missing
 * virtual file, PSI file or active configuration yields null instead of a context.
 */
internal fun SwiftContext.toLazyInclusionContext() = lazy(LazyThreadSafetyMode.NONE) {
  val file = virtualFile ?: return@lazy null
  val psi = PsiManager.getInstance(project).findFile(file) ?: return@lazy null
  val configuration = SwiftConfigurationUtil.getActiveConfiguration(file, project) ?: return@lazy null
  OCInclusionContext.sourceParsingContext(configuration, SwiftLanguageKind, psi)
}
