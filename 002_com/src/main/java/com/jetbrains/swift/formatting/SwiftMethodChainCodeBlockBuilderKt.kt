/*
 * Walks the AST to find a method chain. Each link is a CALL_EXPRESSION whose innermost callee
 * starts with the previous link, and directly nested calls such as f()() form one link.
 * findMethodChain steps back to the earliest link, then walks forward, returning the links in
 * source order.
 */
@file:JvmName("SwiftMethodChainCodeBlockBuilderKt")

package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes

/**
 * The result is never empty, because the earliest link is always added. From either call of
 * a.b().c() it returns [a.b(), a.b().c()].
 */
internal fun findMethodChain(node: ASTNode): List<ASTNode> {
    var list = emptyList<ASTNode>()
    var call: ASTNode? = findFirstCallExpressionInMethodChain(node)
    while (call != null) {
      list = list + call
      call = getFollowingCallExpressionInMethodChain(call)
    }

    return list
}

private fun findFirstCallExpressionInMethodChain(receiver: ASTNode): ASTNode {
    var candidate: ASTNode = receiver

    var prev: ASTNode? = getPreceedingCallExpressionInMethodChain(candidate)
    while (prev != null) {
      candidate = prev
      prev = getPreceedingCallExpressionInMethodChain(candidate)
    }

    return candidate
}

private fun getPreceedingCallExpressionInMethodChain(receiver: ASTNode): ASTNode? {
    val firstChildNode = getInnerCallExpression(receiver).firstChildNode
    val candidate = firstChildNode?.getFirstChildNode()
    return if ((candidate?.elementType === SwiftParserTypes.CALL_EXPRESSION)) candidate else null
  }

/**
 * Climbs from the receiver's callee to the outermost enclosing nested call and accepts it only if
 * its previous link is receiver; this rejects, for example, a call whose argument list holds
 * receiver.
 */
private fun getFollowingCallExpressionInMethodChain(receiver: ASTNode): ASTNode? {
    var candidate: ASTNode? = receiver.treeParent?.getTreeParent()
    if (candidate?.elementType === SwiftParserTypes.CALL_EXPRESSION) {
      while (candidate?.getTreeParent()?.elementType === SwiftParserTypes.CALL_EXPRESSION) {
        candidate = candidate?.getTreeParent()
      }

      return if (candidate?.let { getPreceedingCallExpressionInMethodChain(it) } == receiver) candidate else null
    }
    return null
  }

/**
 * Descends through first children while they are calls, for example from f()() to f().
 */
internal fun getInnerCallExpression(receiver: ASTNode): ASTNode {
    assert(receiver.getElementType() === SwiftParserTypes.CALL_EXPRESSION)
    var candidate = receiver
    while (candidate.firstChildNode?.getElementType() === SwiftParserTypes.CALL_EXPRESSION) {
      candidate = candidate.getFirstChildNode()
    }

    return candidate
}
