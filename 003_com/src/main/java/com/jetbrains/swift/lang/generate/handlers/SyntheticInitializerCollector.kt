/*
 * Records the synthetic members delivered by an initializer walk into the context's
 * implementedSignatures, so synthetic initializers count as already implemented. It ignores
 * non-synthetic members and invalid resolve states, and it always returns true so the walk never
 * stops early.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

class SyntheticInitializerCollector(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>,
    private val overrideContext: SwiftOverrideImplementContext
) : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, context, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (state.isInvalid()) {
            return true
        }

        val memberSymbol = symbol as SwiftMemberSymbol
        if (memberSymbol.isSynthetic) {
            overrideContext.implementedSignatures.add(memberSymbol)
        }

        return true
    }

}
