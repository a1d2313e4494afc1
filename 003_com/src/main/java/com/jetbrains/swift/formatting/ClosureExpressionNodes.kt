package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import kotlin.sequences.Sequence

/**
 * CLOSURE_EXPRESSION nodes that SwiftTreeUtils collects starting from the given node.
 */
val closureExpressionNodes: (ASTNode) -> Sequence<ASTNode> =
        { node: ASTNode -> SwiftTreeUtils.collectNodes(node, SwiftParserTypes.CLOSURE_EXPRESSION) }
