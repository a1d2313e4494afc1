/*
 * Steps from an AST node to its next sibling, giving null after the last one.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode

private object SwiftPsiUtilFindTrailingComment : Function1<ASTNode, ASTNode?> {
  override fun invoke(it: ASTNode): ASTNode? {
    return it.getTreeNext()
  }
}
