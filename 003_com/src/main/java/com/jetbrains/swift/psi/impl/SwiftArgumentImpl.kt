/*
 * Shared PSI behaviour for a call argument that may carry a label. The label is the name
 * identifier, a COLON child separates it from the expression, and the argument counts as named
 * only when a name is present. Subclasses supply label lookup and renaming, while this class swaps
 * the expression and deletes the label together with its colon.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.declarations.SwiftNamedElementImpl
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol

abstract class SwiftArgumentImpl(node: ASTNode) : SwiftNamedElementImpl(node), SwiftArgument {

  abstract override fun getNameIdentifier(): SwiftArgumentName?

  override fun getSwiftSymbol(): SwiftArgumentSymbol? {
    // The resolve service's result is cast, not checked: null passes through, but a symbol of
    // another type would throw.
    return getResolveService().findSymbol(this) as SwiftArgumentSymbol?
  }

  override fun getColon(): PsiElement? {
    return findChildByType(SwiftParserTypes.COLON)
  }

  override fun isNamed(): Boolean {
    return name != null
  }

  abstract override fun setName(name: String?): SwiftArgument

  /**
   * An existing expression is replaced in place. Otherwise the new one goes right after the colon,
   * or is appended when there is no label and so no colon.
   */
  override fun setExpression(newExpression: SwiftExpression): SwiftExpression {
    val expression = expression
    if (expression != null) {
      return expression.replaceWithExpression(newExpression)
    }
    // A label needs a colon before the expression. Unless it has one, this leaf is appended at the
    // end of the node.
    if (nameIdentifier != null && colon == null) {
      node.addLeaf(SwiftParserTypes.COLON, ":", null)
    }
    val colon = colon
    return if (colon != null) {
      addAfter(newExpression, colon) as SwiftExpression
    } else {
      add(newExpression) as SwiftExpression
    }
  }

  override fun deleteChildInternal(child: ASTNode) {
    // Deleting the label of "x: 1" also drops the ":" and the space, leaving "1". A label with no
    // colon takes the default path.
    if (child.elementType === SwiftParserTypes.ARGUMENT_NAME) {
      val colon = findChildByType<PsiElement>(SwiftParserTypes.COLON)
      if (colon != null) {
        // remove the label together with its colon and the whitespace right after it
        val last = if (colon.nextSibling is PsiWhiteSpace) colon.nextSibling else colon
        deleteChildRange(child.psi, last)
        return
      }
    }
    super.deleteChildInternal(child)
  }

  override fun getDeclarationKind(): SwiftDeclarationKind {
    return SwiftDeclarationKind.argument
  }
}
