/*
 * Accepts a declaration kind only when it is identical to the protocol declaration constant; every
 * other kind fails.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftDeclarationKind

import java.util.function.Predicate

internal object ProtocolKindPredicate: Predicate<SwiftDeclarationKind> {
    override fun test(kind: SwiftDeclarationKind): Boolean {
        return kind === SwiftDeclarationKind.protocolDeclaration
    }
}
