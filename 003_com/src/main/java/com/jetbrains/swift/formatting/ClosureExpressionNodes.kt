/*
 * Exposes a function value that returns the closure-expression nodes that collectNodes finds under
 * the given AST node.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import kotlin.sequences.Sequence
import com.jetbrains.swift.formatting.collectNodes

val closureExpressionNodes: (ASTNode) -> Sequence<ASTNode> =
        { node: ASTNode -> node.collectNodes(SwiftParserTypes.CLOSURE_EXPRESSION) }
