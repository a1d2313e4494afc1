/*
 * Resolves symbols through the scope-restricting base processor, limited to declaration kinds both
 * requested by the wrapped processor and listed in LOCAL_KINDS; an empty intersection gives an
 * empty kind set.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.SwiftDeclarationKind
import java.util.EnumSet
import com.intellij.psi.PsiElement
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Search only in local scope.
 */
class SwiftLocalResolverProcessor(minOffset: Int, place: PsiElement, processor: SwiftSymbolProcessor
) : SwiftScopeRestrictingResolverProcessor(minOffset, place, processor,
                                           EnumSet.noneOf(SwiftDeclarationKind::class.java).apply { addAll(ContainerUtil.intersection(processor.kinds, SwiftAbstractSymbolProcessor.LOCAL_KINDS)) }) {
  // For callers without an offset; passes -1 as the minimum offset.
  constructor(place: PsiElement, processor: SwiftSymbolProcessor) : this(-1, place, processor)

  // Lets only type symbols count as forward references, so any other symbol gets false.
  override fun allowForwardReference(symbol: SwiftSymbol): Boolean {
    return symbol is SwiftTypeSymbol
  }
}
