/*
 * Passes superclass members to owner.processOverrideCandidateFromSuperClass along with their
 * owning type. For members declared in an extension, the extension is first resolved to the type
 * it extends. Members whose owner resolves to a protocol are not passed on, and members whose
 * extension base cannot be resolved are skipped. The walk is never stopped.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet

/**
 * Collects initializers from super classes.
 */
internal class InitializersFromSuperClassProcessor(name: String?,
                                                   place: SwiftPlace,
                                                   kinds: EnumSet<SwiftDeclarationKind>,
                                                   private val owner: SwiftOverrideImplementContext)
: SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (state.isInvalid()) {
            return true
        }

        val member = symbol as SwiftMemberSymbol
        var containingType: SwiftTypeSymbol? = member.containingTypeSymbol
        // A member from an extension is attributed to the extended type. If that type cannot be
        // resolved, the member is skipped and the walk continues.
        if (containingType is SwiftExtensionSymbol) {
            containingType = containingType.resolveBaseTypeSymbol() ?: return true
        }
        // Protocol members, whether declared directly or in a protocol extension, are not treated
        // as superclass override candidates.
        if (containingType !is SwiftProtocolSymbol) {
            owner.processOverrideCandidateFromSuperClass(member, containingType!!)
        }

        return true

    }

}
