/*
 * Keeps the commas between condition clauses in step with tree edits. After a child of a
 * condition-clause type is inserted, a separating comma is added next to the returned node. Before
 * such a child is deleted, its comma is removed first, while the child is still in the tree.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftConditionClause

abstract class SwiftConditionClauseImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftConditionClause {
  override fun addInternal(first: ASTNode, last: ASTNode, anchor: ASTNode?, before: Boolean?): ASTNode {
    val result = super.addInternal(first, last, anchor, before)
    if (result.elementType in SwiftTokenTypes.CONDITION_CLAUSES) {
      addSeparatingComma(result, SwiftTokenTypes.CONDITION_CLAUSES)
    }
    return result
  }

  override fun deleteChildInternal(child: ASTNode) {
    if (child.elementType in SwiftTokenTypes.CONDITION_CLAUSES) {
      deleteSeparatingComma(child)
    }
    super.deleteChildInternal(child)
  }
}
