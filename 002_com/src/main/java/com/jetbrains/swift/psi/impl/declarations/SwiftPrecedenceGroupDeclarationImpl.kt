/*
 * Implements a precedence group declaration. Its kind is fixed as precedenceGroup. Its name
 * identifier is a direct IDENTIFIER child, and its symbol is looked up through the resolve service
 * as a global symbol.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

abstract class SwiftPrecedenceGroupDeclarationImpl(node: ASTNode) : SwiftDeclarationImpl(node), SwiftPrecedenceGroupDeclaration, SwiftSymbolDeclarator<SwiftPrecedenceGroupSymbol> {

    override fun getDeclarationKind(): SwiftDeclarationKind {
        return SwiftDeclarationKind.precedenceGroup
    }

    override fun getSwiftSymbol(): SwiftPrecedenceGroupSymbol? {
        // A null lookup result passes through the nullable cast as null.
        return resolveService.findGlobalSymbol(this) as SwiftPrecedenceGroupSymbol?
    }

    override fun getNameIdentifier(): PsiElement? {
        // Null when no direct child has the IDENTIFIER type.
        return findChildByType<PsiElement>(SwiftParserTypes.IDENTIFIER)
    }
}
