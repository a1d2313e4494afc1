/*
 * Wraps another symbol processor and tests each symbol's offset against a window that ends at the
 * reference place. Subclasses decide which symbols may be referenced before they are declared, and
 * they may widen the scope test.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftLocalVariableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * Marks a resolve result as invalid if the declaration being resolved to is not found in the current scope
 * and forward references to it are not allowed
 */
abstract class SwiftScopeRestrictingResolverProcessor(minOffset: Int, place: PsiElement,
                                                               processor: SwiftSymbolProcessor,
                                                               kinds: EnumSet<SwiftDeclarationKind> = processor.kinds)
    : SwiftDelegatingProcessor<SwiftSymbol>(processor, kinds) {

    /**
     * The window is inclusive. With minOffset 0 and the place at offset 120, a declaration at 80
     * is in scope and one at 150 is not.
     */
    private val range = IntRange(minOffset, place.textOffset)

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (allowForwardReference(symbol) || isInScope(symbol))
            return super.processImpl(symbol, state)
        // Out-of-scope symbols still reach the delegate, with an invalid mark in the state instead
        // of being dropped.
        return super.processImpl(symbol, SwiftResolveUtil.putInvalidMark(state))
    }

    protected abstract fun allowForwardReference(symbol: SwiftSymbol): Boolean

    protected open fun isInScope(symbol: SwiftSymbol): Boolean {
        // Local variables are measured by their effective offset rather than by getOffset.
        val offset = (symbol as? SwiftLocalVariableSymbol)?.effectiveOffset ?: symbol.getOffset()
        return range.contains(offset)
    }
}
