/*
 * Chooses how a Swift declaration's name becomes an Objective-C type: fromSymbol picks the kind
 * from the declaration kind, and getType builds the matching type from a name.
 */
package com.jetbrains.swift.symbols.ocswift

import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol

enum class OCSwiftConvertKind {

    REFERENCE,
    POINTER,
    PROTOCOL;

    fun getType(name: String): OCType {
        return when (this) {
            REFERENCE -> OCReferenceType.fromText(name)
            // A Swift class maps to a pointer; for example, class Foo becomes a pointer to the Foo
            // reference.
            POINTER -> OCPointerType.to(OCReferenceType.fromText(name))
            // A protocol Bar becomes id qualified by Bar, and any other declaration kind becomes a
            // plain reference.
            PROTOCOL -> OCReferenceType.fromText("id", name)
        }
    }

    companion object {
        @JvmStatic
        fun fromSymbol(symbol: SwiftSymbol): OCSwiftConvertKind {
            return when (symbol.declarationKind) {
                SwiftDeclarationKind.classDeclaration -> POINTER
                SwiftDeclarationKind.protocolDeclaration -> PROTOCOL
                else -> REFERENCE
            }
        }
    }
}
