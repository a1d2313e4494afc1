/*
 * Visits callable symbols and sets caller-owned flags for three cases: a symbol belongs to a
 * protocol, carries the required specifier, or is a non-private member of a non-protocol type.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.util.Ref
import com.intellij.util.Processor
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftProtocolSymbol

internal class OverrideSpecifiersProcessor(private val overridesInProtocol: Ref<Boolean>,
                            private val isRequiredInSuper: Ref<Boolean>,
                            private val overridesInClass: Ref<Boolean>) : Processor<SwiftCallableSymbol> {
    override fun process(i: SwiftCallableSymbol): Boolean {
        val isProtocolMember = i.containingTypeSymbol is SwiftProtocolSymbol
        // A flag is only written while false, and the first symbol that raises any flag ends the
        // scan, possibly raising several at once.
        if (!overridesInProtocol.get()) overridesInProtocol.set(isProtocolMember)
        if (!isRequiredInSuper.get()) isRequiredInSuper.set(i.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED))
        if (!overridesInClass.get()) {
            val isPrivate = i.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE)
            // Example: a private method of a class sets nothing here, and scanning goes on.
            overridesInClass.set(!isProtocolMember && !isPrivate)
        }
        // Iteration continues only while no flag is set.
        return !overridesInClass.get() && !overridesInProtocol.get() && !isRequiredInSuper.get()
    }
}
