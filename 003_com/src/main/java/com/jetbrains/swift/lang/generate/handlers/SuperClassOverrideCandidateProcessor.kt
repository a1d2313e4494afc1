/*
 * Feeds members met while walking a superclass, its protocols and its extensions into the shared
 * override context. Every member that passes is handed, together with the class being walked, to
 * processOverrideCandidateFromSuperClass, which decides whether it becomes a candidate or only a
 * recorded signature. Initializers pass only when a protocol declares them.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet

class SuperClassOverrideCandidateProcessor(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>,
    private val overrideContext: SwiftOverrideImplementContext,
    private val classSymbol: SwiftClassSymbol
) : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, context, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        // Symbols reached under an invalid resolve state are skipped, but the walk goes on.
        if (state.isInvalid()) {
            return true
        }
        val memberSymbol = symbol as SwiftMemberSymbol
        // initializers are only taken as candidates when they come from a protocol
        when (memberSymbol) {
            is SwiftInitializerSymbol ->
                if (memberSymbol.containingTypeSymbol is SwiftProtocolSymbol) {
                    overrideContext.processOverrideCandidateFromSuperClass(memberSymbol, classSymbol as SwiftTypeSymbol)
                }
            else -> overrideContext.processOverrideCandidateFromSuperClass(memberSymbol, classSymbol as SwiftTypeSymbol)
        }
        // Always true, so the walk visits every member of the class.
        return true
    }

}
