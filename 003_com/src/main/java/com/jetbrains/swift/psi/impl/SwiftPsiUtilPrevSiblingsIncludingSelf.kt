/*
 * Steps from an AST node to its previous sibling via getTreePrev, or null.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode

private object SwiftPsiUtilPrevSiblingsIncludingSelf : Function1<ASTNode, ASTNode?> {
  override fun invoke(it: ASTNode): ASTNode? {
    return it.getTreePrev()
  }
}
