/*
 * Turns a Swift method chain such as a.b().c() into formatter blocks. createChild makes one
 * SwiftMethodChainCodeBlock at the chain's outermost call. Given that block,
 * buildMethodChainChildren splits it into the root and one SwiftMethodChainCallCodeBlock per call,
 * and buildMethodChainCallChildren fills each call block. All calls share one wrap, one indent and
 * an optional alignment from createChain. Comments near dots become separate blocks, placed by
 * whether a line break comes before them.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftMethodChainCodeBlockBuilder(
  private val settings: CommonCodeStyleSettings,
  private val swiftSettings: SwiftCodeStyleSettings,
  val codeBlockBuilder: SwiftCodeBlockBuilder) {
  /**
   * Inner calls of a chain return null and are rebuilt inside the chain block. Example: in
   * a.b().c() the node a.b() yields null and the outer call yields a SwiftMethodChainCodeBlock,
   * while a lone a.b() is a chain of one and gets a plain SwiftASTCodeBlock.
   */
  fun createChild(block: SwiftCodeBlock, childNode: ASTNode, indent: Indent?, wrap: Wrap?, alignment: Alignment?): SwiftCodeBlock? {
    if (childNode.elementType == SwiftParserTypes.CALL_EXPRESSION && getInnerCallExpression(childNode).firstChildNode.elementType == SwiftParserTypes.REFERENCE_EXPRESSION) {
      val chain = findMethodChain(childNode)
      // there is a call expression node for each call
      // we process only the last one in a chain to get all the chain
      // for others we don't create a node at all
      if (chain[chain.size - 1] != childNode) {
        return null
      }
      // chain block if the chain has 2+ calls
      return if (chain.size == 1) {
        createASTChild(block, childNode, indent, wrap, alignment)
      }
      else SwiftMethodChainCodeBlock(this, childNode, block, indent, wrap, alignment)
    }

    return createASTChild(block, childNode, indent, wrap, alignment)
  }

  private fun createASTChild(parent: SwiftCodeBlock, childNode: ASTNode, indent: Indent?, wrap: Wrap?,
                             alignment: Alignment?): SwiftCodeBlock =
    SwiftASTCodeBlock(codeBlockBuilder, parent, childNode, indent, wrap, alignment)

  fun buildMethodChainChildren(parent: SwiftMethodChainCodeBlock): List<SwiftCodeBlock> {
    var chain: List<ASTNode> = findMethodChain(parent.callExpressionNode)

    // In a().b() the root is a(), which is already the first chain entry, so it is dropped to
    // avoid a second block for it; in a.b() the root is a and a.b() stays in the chain.
    val root = getChainRoot(chain[0])
    if (root == chain[0]) {
      chain = chain.drop(1)
    }

    return listOf(createASTChild(parent, root, null, null, null)) +
           commentsUntilLineBreak(root).map { createASTChild(parent, it, null, null, null) } +
           createChain(parent, chain)
  }

  /**
   * The root is the callee's first child when a DOT follows it past whitespace and comments, as
   * with a in a.b().c(); otherwise the root is the first call itself, as with a() in a().b().
   */
  private fun getChainRoot(firstCall: ASTNode): ASTNode {
    assert(firstCall.elementType == SwiftParserTypes.CALL_EXPRESSION)
    val firstCallInner = getInnerCallExpression(firstCall).firstChildNode
    // there are two cases
    return if (firstCallInner?.firstChildNode?.let { SwiftTreeUtils.getNextNonWhitespaceOrCommentSibling(it) }?.elementType ==
               SwiftParserTypes.DOT) {
      // a.b.c
      firstCallInner.firstChildNode!!
    } else {
      // a()
      firstCall
    }
  }

  private fun createChain(block: SwiftMethodChainCodeBlock, chain: List<ASTNode>): List<SwiftCodeBlock> {
    // Single Alignment, Wrap and Indent instances are shared by every call block and comment block
    // of the chain; alignment is null when ALIGN_MULTILINE_CHAINED_METHODS is off.
    val chainAlignment = if (!settings.ALIGN_MULTILINE_CHAINED_METHODS) null else Alignment.createAlignment()
    val shouldIndentClosure = shouldIndentClosure(chain)

    val chainIndent = Indent.getIndent(Indent.Type.CONTINUATION, false, shouldIndentClosure)
    val chainWrap = Wrap.createWrap(settings.METHOD_CALL_CHAIN_WRAP, settings.WRAP_FIRST_METHOD_IN_CALL_CHAIN)

    return mutableListOf<SwiftCodeBlock>().also { chainChildren ->
      chain.forEach {
        // For a link x.f() this is the receiver x; comments after it that come after a line break
        // get their own blocks ahead of the link, with the chain's indent, wrap and alignment.
        val firstChildNode = it.firstChildNode.firstChildNode
        commentsAfterLineBreak(firstChildNode).forEach { commentNode ->
          chainChildren.add(createASTChild(block, commentNode, chainIndent, chainWrap, chainAlignment))
        }
        chainChildren.add(SwiftMethodChainCallCodeBlock(this, it, it == chain.last(), block, chainIndent, chainWrap, chainAlignment))
      }
    }
  }

  /**
   * True as soon as any call other than the last has a next sibling that is not a DOT, such as
   * whitespace or a comment, or has no next sibling at all.
   */
  private fun shouldIndentClosure(chain: List<ASTNode>): Boolean {
    // true, if there is a separate line with a closure
    chain.forEach {
      if (it != chain.last() && it.treeNext.elementType != SwiftParserTypes.DOT) {
        return true
      }
    }
    return false
  }

  /**
   * Collects comments among the inessential siblings after afterNode, stopping at a node that is
   * not inessential or at the first node whose text holds a line break.
   */
  private fun commentsUntilLineBreak(afterNode: ASTNode): List<ASTNode> {
    var node = afterNode.treeNext
    val comments = mutableListOf<ASTNode>()

    while (node != null && !node.textContains('\n') && SwiftTreeUtils.isInessential(node)) {
      if (node.elementType in SwiftTokenTypes.COMMENTS) {
        comments.add(node)
      }
      node = node.treeNext
    }

    return comments
  }

  /**
   * Walks all following inessential siblings and keeps only the comments at or after the first
   * node that contains a line break.
   */
  private fun commentsAfterLineBreak(afterNode: ASTNode): List<ASTNode> {
    var node = afterNode.treeNext
    val comments = mutableListOf<ASTNode>()

    var seenLineBreak = false
    while (node != null && SwiftTreeUtils.isInessential(node)) {
      if (node.textContains('\n')) {
        seenLineBreak = true
      }
      if (node.elementType in SwiftTokenTypes.COMMENTS && seenLineBreak) {
        comments.add(node)
      }
      node = node.treeNext
    }

    return comments
  }

  /**
   * Builds the children of one link in source order: the dot, the comments between dot and name,
   * the name with no indent, the remaining callee nodes, inner nested argument lists and the
   * call's own arguments. Trailing comments on the same line come last, unless the link is the
   * last one.
   */
  fun buildMethodChainCallChildren(block: SwiftMethodChainCallCodeBlock): List<SwiftCodeBlock> {
    val callExpressionNode = block.callExpressionNode
    val reference = getInnerCallExpression(callExpressionNode).firstChildNode

    assert(reference.elementType == SwiftParserTypes.REFERENCE_EXPRESSION)
    // reference is dotted and after this line we process part after `.`
    val identifier = SwiftTreeUtils.findLastChildByType(reference, SwiftTokenTypes.REFERENCE_NAMES)
                     ?: throw AssertionError("Invalid identifier in method chain: ${reference.text}")

    // we get first sub-node after all comments in the chain
    val commentsBetweenDotAndIdentifier = mutableListOf<ASTNode>()
    // Walks back from the name to the DOT, inserting at the front so that comments keep their
    // source order; lastDot ends up null when no DOT comes before the name.
    var lastDot = identifier.let { SwiftTreeUtils.getPreviousNonWhitespaceSibling(it) }
    while (lastDot != null && lastDot!!.elementType != SwiftParserTypes.DOT) {
      commentsBetweenDotAndIdentifier.add(0, lastDot)
      lastDot = SwiftTreeUtils.getPreviousNonWhitespaceSibling(lastDot!!)
    }

    val nextNodesAfterCallExpression = SwiftTreeUtils.getNonWhitespaceChildren(callExpressionNode).drop(1)

    return mutableListOf<SwiftCodeBlock>().also {
      if (lastDot != null) {
        it.add(createASTChild(block, lastDot!!, null, null, null))
      }
      it.addAll(buildChildren(block, commentsBetweenDotAndIdentifier))

      it.add(createASTChild(block, identifier, Indent.getNoneIndent(), null, null))

      identifier.let { SwiftTreeUtils.getNextNonWhitespaceSibling(it) }.apply {
        var node = this
        while (node != null) {
          it.add(createASTChild(block, node, null, null, null))
          node = SwiftTreeUtils.getNextNonWhitespaceSibling(node)
        }
      }

      // argument lists of directly nested call expressions
      var argLists = reference.treeParent
      // Adds, with no indent, the children after the callee of each nested call below the
      // outermost one. Example: for x.f(1)(2), (1) comes from this loop and (2) from
      // nextNodesAfterCallExpression.
      while (argLists.elementType == SwiftParserTypes.CALL_EXPRESSION && argLists.treeParent.elementType == SwiftParserTypes.CALL_EXPRESSION) {
        var child = argLists.firstChildNode?.treeNext
        while (child != null) {
          it.add(createASTChild(block, child, Indent.getNoneIndent(), null, null))
          child = child.treeNext
        }
        argLists = argLists.treeParent
      }

      it.addAll(buildChildren(block, nextNodesAfterCallExpression))

      if (!block.isLast) {
        commentsUntilLineBreak(callExpressionNode).forEach {
          node -> it.add(createASTChild(block, node, null, null, null))
        }
      }
    }
  }

  private fun buildChildren(parent: SwiftCodeBlock, nodes: List<ASTNode>): List<SwiftCodeBlock> {
    return codeBlockBuilder.buildChildren(parent, nodes)
  }
}
