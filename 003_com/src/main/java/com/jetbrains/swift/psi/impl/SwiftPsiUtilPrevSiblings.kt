/*
 * Steps from an AST node to its previous sibling, or null.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode

private object SwiftPsiUtilPrevSiblings : Function1<ASTNode, ASTNode?> {
  override fun invoke(it: ASTNode): ASTNode? {
    return it.getTreePrev()
  }
}
