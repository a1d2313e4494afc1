/*
 * A formatting block that carries its AST node, its parent block and a mutable alignment group.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Block
import com.intellij.lang.ASTNode

interface SwiftCodeBlock : Block {
    val node: ASTNode?
    val parent: SwiftCodeBlock?

    var variableAlignment: VariableAlignment?
}
