/*
 * Lambda that returns an AST node's element type, whatever kind of node is passed.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

val trailingClosureParentType: (ASTNode) -> IElementType = { parent ->
  parent.elementType
}
