/*
 * Gathers default implementations into the caller-supplied SwiftMemberSymbolSet, keeping only the
 * valid members that owner.isVisible accepts. The owner context is only queried here, never
 * changed. Every call returns true, so the symbol walk visits all members.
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

/**
 * Collects default implementations of protocol symbols.
 */
internal class DefaultImplementationsProcessor(name: String?,
                                               place: SwiftPlace,
                                               kinds: EnumSet<SwiftDeclarationKind>,
                                               private val owner: SwiftOverrideImplementContext,
                                               private val defaultImplementations: SwiftMemberSymbolSet)
: SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        // A symbol marked invalid in the resolve state is ignored, but the walk still goes on.
        if (state.isInvalid()) {
            return true
        }

        // The cast throws for anything that is not a member symbol, so the kinds passed in must
        // produce only members.
        val member = symbol as SwiftMemberSymbol

        // Members the owner cannot see are dropped, so they never count as a default
        // implementation.
        if (owner.isVisible(member)) {
            defaultImplementations.add(member)
        }

        return true
    }

}
