/*
 * Answers whether a throws clause uses the throws or the rethrows keyword by looking for that
 * token among the node's direct children.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftThrowsClause
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl

/**
 * Reads the clause's keyword token: `rethrows` or `throws`.
 */
abstract class SwiftThrowsClauseImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftThrowsClause {
  /**
   * A missing THROWS child gives false; the two checks are independent.
   */
  override fun isThrows(): Boolean = node.findChildByType(SwiftParserTypes.THROWS) != null

  override fun isRethrows(): Boolean = node.findChildByType(SwiftParserTypes.RETHROWS) != null
}
