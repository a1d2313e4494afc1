/*
 * Accepts a class type only if it resolves to a symbol declared as a protocol; a type that
 * resolves to nothing fails.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftClassType

import java.util.function.Predicate

internal object ProtocolTypePredicate : Predicate<SwiftClassType> {
    override fun test(s: SwiftClassType): Boolean {
        val symbol = s.resolveToSymbol()
        return symbol != null && symbol.declarationKind === SwiftDeclarationKind.protocolDeclaration
    }
}
