package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * Collects symbols that are assumed to already be implemented,
 * even if we can't find an actual implementation.
 */
internal class AssumedImplementedSymbolsProcessor(name: String?,
                                                  place: SwiftPlace,
                                                  kinds: EnumSet<SwiftDeclarationKind>,
                                                  private val owner: SwiftOverrideImplementContext)
: SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, kinds) {

    /**
     * Every valid symbol is recorded as implemented without checking for a real body. Returning
     * true keeps the walk going so all of them are collected.
     */
    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        //don't bother checking if we have an actual overload implemented
        if (state.isInvalid()) return true

        // The cast assumes the configured kinds yield only member symbols. Any other symbol throws
        // ClassCastException here.
        val member = (symbol as SwiftMemberSymbol)
        owner.implementedSignatures.add(member)
        return true
    }

}
