/*
 * Records every valid member the walk reports into owner.implementedSignatures, which later
 * filters candidates. It never stops early. The body is the same as
 * AssumedImplementedSymbolsProcessor; only the source of the symbols differs.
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
 * Collect symbols that were actually implemented.
 */
internal class ImplementedSymbolsProcessor(name: String?,
                                           place: SwiftPlace,
                                           kinds: EnumSet<SwiftDeclarationKind>,
                                           private val owner: SwiftOverrideImplementContext)
: SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        // Invalid symbols are ignored, and the walk continues.
        if (state.isInvalid()) return true

        val member = (symbol as SwiftMemberSymbol)
        // The cast throws for any symbol that is not a member.
        owner.implementedSignatures.add(member)
        return true
    }

}
