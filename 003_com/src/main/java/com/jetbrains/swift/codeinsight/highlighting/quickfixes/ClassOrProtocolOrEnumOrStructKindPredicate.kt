/*
 * Tests whether a declaration kind is class, protocol, enum or struct, which is a wider set than
 * the class-or-protocol predicate; any other kind fails.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftDeclarationKind

import java.util.function.Predicate

internal object ClassOrProtocolOrEnumOrStructKindPredicate : Predicate<SwiftDeclarationKind> {
    override fun test(kind: SwiftDeclarationKind): Boolean {
        return kind === SwiftDeclarationKind.classDeclaration ||
               kind === SwiftDeclarationKind.protocolDeclaration ||
               kind === SwiftDeclarationKind.enumDeclaration ||
               kind === SwiftDeclarationKind.structDeclaration
    }
}
