/*
 * Function value that returns the element type of the given node.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

val parentElementType: (ASTNode) -> IElementType = { parent -> parent.elementType }
