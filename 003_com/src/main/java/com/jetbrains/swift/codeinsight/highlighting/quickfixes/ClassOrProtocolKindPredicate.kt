/*
 * Accepts a declaration kind only when it is the class or protocol kind, comparing by identity
 * against those two constants.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftDeclarationKind

import java.util.function.Predicate

internal object ClassOrProtocolKindPredicate : Predicate<SwiftDeclarationKind> {
    override fun test(kind: SwiftDeclarationKind): Boolean {
        return kind === SwiftDeclarationKind.classDeclaration ||
               kind === SwiftDeclarationKind.protocolDeclaration
    }
}
