/*
 * Declares a Swift precedence group. Its declaration kind is fixed, its name is the IDENTIFIER
 * child, and its symbol comes from the resolve service's global lookup.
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
  override fun getDeclarationKind() = SwiftDeclarationKind.precedenceGroup

  override fun getSwiftSymbol(): SwiftPrecedenceGroupSymbol? {
      // The cast targets a nullable type, so a null lookup stays null. A non-null symbol of
      // another class would make the cast throw ClassCastException.
      return resolveService.findGlobalSymbol(this) as SwiftPrecedenceGroupSymbol?
  }

  override fun getNameIdentifier(): PsiElement? {
      return findChildByType(SwiftParserTypes.IDENTIFIER)
  }
}
