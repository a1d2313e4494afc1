/*
 * Script resolution accepts same-file declarations only at or before the reference place, counting
 * from offset 0.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.PsiElement
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftScriptResolverProcessor(place: PsiElement, processor: SwiftSymbolProcessor)
    : SwiftScopeRestrictingResolverProcessor(0, place, processor) {

    override fun allowForwardReference(symbol: SwiftSymbol): Boolean = false

    /**
     * Symbols whose containing file differs from the place's file count as in scope, whatever
     * their offset.
     */
    override fun isInScope(symbol: SwiftSymbol): Boolean =
            symbol.containingFile != place.virtualFile || super.isInScope(symbol)
}
