/*
 * Builds formatting blocks for Swift method call chains, including chains split by postfix
 * if-config directives. createChild treats a node as the last link of a chain when its base is a
 * secondary base and it is the outermost suffix over that base. collectChain then walks down
 * through first children to gather the links in source order. The resulting
 * SwiftMethodChainCodeBlock calls back into buildMethodChainChildren, which emits the first link's
 * blocks and then one block per remaining link with a shared wrap, indent and alignment, plus
 * comments between links. The buildMethodChainNodeChildren overloads fill in each link and
 * directive block.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.util.containers.sequenceOfNotNull
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes.COND_END_IF
import com.jetbrains.swift.SwiftParserTypes.DOT
import com.jetbrains.swift.SwiftParserTypes.POSTFIX_IF_CONFIG_ELSE
import com.jetbrains.swift.SwiftParserTypes.POSTFIX_IF_CONFIG_ELSE_IF
import com.jetbrains.swift.lexer.SwiftTokenTypes.COMMENTS
import com.jetbrains.swift.lexer.SwiftTokenTypes.DIRECTIVE_CHILDREN
import com.jetbrains.swift.lexer.SwiftTokenTypes.DIRECTIVE_CONDITIONS
import com.jetbrains.swift.lexer.SwiftTokenTypes.POSTFIX_IF_CONFIG_EXPRESSION
import com.jetbrains.swift.psi.impl.siblings
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.formatting.children
import com.jetbrains.swift.formatting.getChildrenToBuildFormattingBlocksFor

/**
 * Bases that can start a chain: primary expressions or a reference expression.
 */
private val PRIMARY_BASES = TokenSet.orSet(
  SwiftTokenTypes.PRIMARY_EXPRESSIONS,
  TokenSet.create(SwiftParserTypes.REFERENCE_EXPRESSION))

/**
 * Bases that can continue a chain; createChild requires the last link's base to be one of these.
 */
private val SECONDARY_BASES = TokenSet.orSet(
  TokenSet.create(
    SwiftParserTypes.REFERENCE_EXPRESSION,
    SwiftParserTypes.QUALIFIED_SELF_EXPRESSION
  ),
  SwiftTokenTypes.POSTFIX_IF_CONFIG_EXPRESSION)

private val BASES = TokenSet.orSet(PRIMARY_BASES, SECONDARY_BASES)
/**
 * Postfix expressions that are not bases; these are the wrappers getWithoutSuffixes skips and
 * suffixes collects.
 */
val SUFFIXES = TokenSet.andNot(SwiftTokenTypes.POSTFIX_EXPRESSIONS, BASES)

/**
 * Any node type that may be a link or a base; a first child outside this set ends chain
 * collection.
 */
private val POSSIBLE_CHAIN_MEMBERS = TokenSet.orSet(BASES, SUFFIXES)

class SwiftMethodChainCodeBlockBuilder(private val settings: CommonCodeStyleSettings,
                                       internal val swiftSettings: SwiftCodeStyleSettings,
                                       val codeBlockBuilder: SwiftCodeBlockBuilder) {

  // Falls back to a plain AST block whenever childNode is not recognised as a full chain.
  fun createChild(block: SwiftCodeBlock,
                  childNode: ASTNode,
                  indent: Indent?,
                  wrap: Wrap?,
                  alignment: Alignment?): SwiftCodeBlock =
    buildChainBlock(block, childNode, indent, wrap, alignment) ?:
    SwiftASTCodeBlock(codeBlockBuilder, block, childNode, indent, wrap, alignment)

  private fun buildChainBlock(block: SwiftCodeBlock,
                              childNode: ASTNode,
                              indent: Indent?,
                              wrap: Wrap?,
                              alignment: Alignment?): SwiftMethodChainCodeBlock? {
    if (childNode.elementType !in POSSIBLE_CHAIN_MEMBERS)
      return null

    val base = childNode.getWithoutSuffixes()
    if (base.elementType !in SECONDARY_BASES)
      return null

    // childNode must be the outermost suffix over its base, so a chain block is built only from
    // the topmost node of a link.
    if (base.getWithSuffixes() != childNode)
      return null

    val chain = collectChain(childNode)
    // If there are fewer than 2 links in the chain, don't treat it as a chain
    if (chain.size <= 1)
      return null

    // The collected links must span exactly childNode's text range; otherwise an error listing
    // each link's text, with newlines escaped, is logged and no chain block is built.
    if (childNode in chain &&
        chain.first().textRange.startOffset == childNode.textRange.startOffset && chain.last().textRange.endOffset == childNode.textRange.endOffset) {
      // METHOD_CHAIN_INDENT spaces; the last argument, from shouldIndentClosure, also enforces
      // this indent on the links' children.
      val childIndent = Indent.getIndent(Indent.Type.SPACES, swiftSettings.METHOD_CHAIN_INDENT, false, shouldIndentClosure(chain))
      // One alignment shared by all links when multiline chained methods are aligned.
      val childAlignment = if (settings.ALIGN_MULTILINE_CHAINED_METHODS) Alignment.createAlignment() else null
      return SwiftMethodChainCodeBlock(this, chain, block, indent, wrap, alignment, childIndent, childAlignment)
    }

    OCLog.LOG.error("""
        |Incomplete chain built for method call chain:
        |${childNode.text}
        |${chain.joinToString("\n- ", prefix = "- ") { it.text.replace("\n", "\\n") }}
        |""".trimMargin()
    )

    return null
  }

  private fun collectChain(lastElement: ASTNode): List<ASTNode> =
    generateSequence(lastElement) { getPrevChainNode(it) }.toList().asReversed()

  private fun getPrevChainNode(node: ASTNode): ASTNode? {
    // The previous link is the first child of this link's base, provided it is a possible chain
    // member; a base with no children ends the chain.
    val firstChild = node.getWithoutSuffixes().firstChildNode ?: return null
    return firstChild.takeIf { it.elementType in POSSIBLE_CHAIN_MEMBERS }
  }

  private fun ASTNode.getNextChainNode(): ASTNode? {
    val parent = treeParent
    if (parent != null && parent.elementType in SECONDARY_BASES)
      return parent.getWithSuffixes()

    return null
  }

  private fun ASTNode.getWithoutSuffixes(): ASTNode =
    generateSequence(this) { it.firstChildNode }.dropWhile { it.elementType in SUFFIXES }.first()

  private fun ASTNode.getWithSuffixes(): ASTNode =
    suffixes(this).lastOrNull() ?: this

  private fun suffixes(node: ASTNode): Sequence<ASTNode> {
    OCLog.LOG.assertTrue(node.elementType in BASES)
    // Ancestors from the direct parent outward, stopping at the first that is not a suffix.
    return generateSequence(node.treeParent) { it.treeParent }.takeWhile { it.elementType in SUFFIXES }
  }

  fun buildMethodChainChildren(parent: SwiftMethodChainCodeBlock): Sequence<SwiftCodeBlock> {
    val chain = parent.chain

    // A wrap is made only for chains of more than two links; a two-link chain gets null.
    val wrap = if (chain.size > 2) Wrap.createWrap(settings.METHOD_CALL_CHAIN_WRAP, settings.WRAP_FIRST_METHOD_IN_CALL_CHAIN) else null

    val chainBase = chain.first()
    // Children of the second link's base, cut before its dot or first directive child: the first
    // link and anything before the dot, each a plain block with no indent, wrap or alignment.
    val baseNodes = chainBase.treeParent
      .getChildrenToBuildFormattingBlocksFor()
      .upToDot()
      .upToDirective()
      .map { node -> SwiftASTCodeBlock(codeBlockBuilder, parent, node, null, null, null) }

    // Only the last link is flagged, so no comments after it are pulled into the chain.
    val chainNodes = chain.asSequence().drop(1).flatMap { child ->
      createNodeBlockWithTrailingComments(child, parent, parent.childIndent, wrap, parent.childAlignment, child == chain.last())
    }

    return baseNodes + chainNodes
  }

  private fun createNodeBlockWithTrailingComments(chainNode: ASTNode,
                                                  parent: SwiftCodeBlock,
                                                  indent: Indent?,
                                                  wrap: Wrap?,
                                                  alignment: Alignment?,
                                                  isLast: Boolean): Sequence<SwiftCodeBlock> {
    // An ordinary link becomes one node block; an if-config link becomes one indent block when
    // directive children are indented, otherwise a flat run of directive, body and end blocks.
    val codeBlock = if (chainNode.elementType !in POSTFIX_IF_CONFIG_EXPRESSION)
      sequenceOf(SwiftMethodChainNodeCodeBlock(this, chainNode, isLast, parent, indent, wrap, alignment))
    else if (swiftSettings.INDENT_DIRECTIVE_CHILDREN)
      sequenceOf(SwiftPostfixIfConfigIndentCodeBlock(this, chainNode, false, parent, indent, wrap, alignment))
    else
      createIfConfigBlocks(chainNode, parent, indent, wrap, alignment)

    // Comments on lines after a link, up to the next link or directive, become sibling blocks with
    // the link's indent.
    val comments = if (isLast) emptySequence()
    else chainNode.nonTrailingComments().map { comment ->
      SwiftASTCodeBlock(codeBlockBuilder, parent, comment, indent, wrap, alignment)
    }
    return codeBlock + comments
  }

  private fun createIfConfigBlocks(chainNode: ASTNode, parent: SwiftCodeBlock, indent: Indent?, wrap: Wrap?, alignment: Alignment?): Sequence<SwiftCodeBlock> {
    // When directives are not indented as code, conditions sit at absolute column zero; otherwise
    // they take the link indent.
    val conditionIndent = when {
      swiftSettings.INDENT_DIRECTIVE_CHILDREN -> Indent.getNoneIndent() /* dealt with explicitly */
      !swiftSettings.INDENT_DIRECTIVE_AS_CODE -> Indent.getAbsoluteNoneIndent()
      else -> indent
    }
    // Conditions share the links' alignment only when directives are indented as code.
    val conditionAlignment = alignment.takeIf { swiftSettings.INDENT_DIRECTIVE_AS_CODE }

    val ifBlocks = buildDirectiveSequence(
      parent, conditionIndent, wrap, conditionAlignment, indent, alignment,
      chainNode, DIRECTIVE_CONDITIONS)
    val elseIfBlocks = chainNode.children
      .filter { it.elementType == POSTFIX_IF_CONFIG_ELSE_IF }
      .flatMap { buildDirectiveSequence(parent, conditionIndent, wrap, conditionAlignment, indent, alignment, it, DIRECTIVE_CONDITIONS) }
    // The else branch is optional; without one nothing is added.
    val elseBlocks = chainNode.findChildByType(POSTFIX_IF_CONFIG_ELSE)
      ?.let { buildDirectiveSequence(parent, conditionIndent, wrap, conditionAlignment, indent, alignment, it, DIRECTIVE_CHILDREN) }

    val endIf = chainNode.findChildByType(COND_END_IF)?.let {
      SwiftPostfixIfConfigEndIfCodeBlock(this, it, parent, conditionIndent, wrap, conditionAlignment)
    }
    // Source order: the if branch, each else-if, the optional else, then the end block if present.
    return ifBlocks + elseIfBlocks + (elseBlocks ?: emptySequence()) + sequenceOfNotNull(endIf)
  }

  private fun shouldIndentClosure(chain: List<ASTNode>): Boolean =
    !chain.hasClingingDot() || willWrap(chain)

  // Wrapping is predicted when dots go on new lines and the second-to-last link, whose subtree
  // holds every earlier link, has a closure that may not stay on one line.
  private fun willWrap(chain: List<ASTNode>) = swiftSettings.CHAINED_CALL_DOT_ON_NEW_LINE &&
                                               chain.size > 1 &&
                                               !SwiftKeepInOneLineHelper(settings, swiftSettings)
                                                 .keepMethodChainInSingleLine(chain[chain.size - 2])

  private fun List<ASTNode>.hasClingingDot() =
    all { last() == it || it.treeNext?.elementType == DOT }

  fun buildMethodChainNodeChildren(parent: SwiftPostfixIfConfigDirectiveCodeBlock): List<SwiftCodeBlock> {
    // The directive's condition part: children from the first directive child up to the first link
    // or comment.
    val conditionNodes = parent.ifConfigNode
      .let { it.getChildrenToBuildFormattingBlocksFor() }
      .fromDirective()
      .takeWhile { it.elementType !in POSSIBLE_CHAIN_MEMBERS && it.elementType !in COMMENTS }
    // Comments on the same line as the directive's first node; first() needs the node to contain a
    // directive child.
    val trailingComments = parent.ifConfigNode
      .let { it.getChildrenToBuildFormattingBlocksFor() }
      .fromDirective()
      .first()
      .trailingComments()
    return buildASTChildren(parent, conditionNodes + trailingComments)
  }

  fun buildMethodChainNodeChildren(parent: SwiftPostfixIfConfigEndIfCodeBlock): List<SwiftCodeBlock> =
    buildASTChildren(parent, sequenceOf(parent.endIfNode) + parent.endIfNode.treeParent.trailingComments())

  fun buildMethodChainNodeChildren(parent: SwiftPostfixIfConfigIndentCodeBlock): List<SwiftCodeBlock> {
    // Reached only when directive children are indented; the inner blocks get a normal indent
    // enforced on their children, a chain wrap that covers the first element, and no alignment.
    OCLog.LOG.assertTrue(swiftSettings.INDENT_DIRECTIVE_CHILDREN)
    val indent = Indent.getIndent(Indent.Type.NORMAL, false, true)
    val wrap = Wrap.createWrap(settings.METHOD_CALL_CHAIN_WRAP, true)
    return createIfConfigBlocks(parent.chainNode, parent, indent, wrap, alignment = null).toList()
  }

  fun buildMethodChainNodeChildren(parent: SwiftMethodChainNodeCodeBlock): List<SwiftCodeBlock> {
    val node = parent.chainNode

    // Base children before the dot belong to the previous link, so only the part from the dot on
    // is kept here.
    val base = node.getWithoutSuffixes()
    val baseChildren = base
      .let { it.getChildrenToBuildFormattingBlocksFor() }
      .fromDot()
    val suffixes = suffixes(base).flatMap {
      // Each suffix's first child is the inner expression already represented, so it is dropped.
      it.getChildrenToBuildFormattingBlocksFor().drop(1)
    }
    val trailingComments = if (parent.isLast) emptySequence() else node.trailingComments()
    return codeBlockBuilder.buildChildren(parent, baseChildren + suffixes + trailingComments)
  }

  private fun buildASTChildren(parent: SwiftCodeBlock, nodes: Sequence<ASTNode>): List<SwiftASTCodeBlock> =
    nodes.map { child ->
      SwiftASTCodeBlock(codeBlockBuilder, parent, child, null, null, null)
    }.toList()

  private fun Sequence<ASTNode>.upToDot(): Sequence<ASTNode> =
    takeWhile { it.elementType != DOT }

  private fun Sequence<ASTNode>.fromDot(): Sequence<ASTNode> =
    dropWhile { it.elementType != DOT }

  private fun Sequence<ASTNode>.upToDirective(): Sequence<ASTNode> =
    takeWhile { it.elementType !in DIRECTIVE_CHILDREN }

  private fun Sequence<ASTNode>.fromDirective(): Sequence<ASTNode> =
    dropWhile { it.elementType !in DIRECTIVE_CHILDREN }

  // Siblings before the first one containing a line break, keeping only comments.
  private fun ASTNode.trailingComments(): Sequence<ASTNode> =
    siblings().takeWhile { !it.textContains('\n') }.filter { it.elementType in COMMENTS }

  // Comments after the first sibling with a line break, up to the next possible chain member or
  // directive child.
  private fun ASTNode.nonTrailingComments(): Sequence<ASTNode> =
    siblings()
      .dropWhile { !it.textContains('\n') }.drop(1)
      .takeWhile { it.elementType !in POSSIBLE_CHAIN_MEMBERS && it.elementType !in DIRECTIVE_CHILDREN }
      .filter { it.elementType in COMMENTS }

  private fun buildDirectiveSequence(parent: SwiftCodeBlock,
                                     conditionIndent: Indent?,
                                     wrap: Wrap?,
                                     conditionAlignment: Alignment?,
                                     indent: Indent?,
                                     alignment: Alignment?,
                                     node: ASTNode,
                                     childTokenTypes: TokenSet): Sequence<SwiftCodeBlock> {
    // Emits the directive block, then comments on later lines after the branch's last child, then
    // blocks for each link inside the branch.
    val directive = SwiftPostfixIfConfigDirectiveCodeBlock(this, node, parent, conditionIndent, wrap, conditionAlignment)
    val commentsAfterDirective = node.children.lastOrNull()?.let { lastChild ->
      lastChild.nonTrailingComments().map { comment ->
        SwiftASTCodeBlock(codeBlockBuilder, parent, comment, indent, wrap, alignment)
      }
    }

    // The branch's chain is collected back from its first possible chain member after the
    // directive; every link in it is built with isLast false.
    val chainEnd = node
      .let { it.getChildrenToBuildFormattingBlocksFor() }
      .fromDirective()
      .firstOrNull { it.elementType in POSSIBLE_CHAIN_MEMBERS }
    val chain = chainEnd?.let { collectChain(it) } ?: emptyList()
    val body = chain.asSequence().flatMap { child ->
      createNodeBlockWithTrailingComments(child, parent, indent, wrap, alignment, isLast = false)
    }
    return sequenceOf(directive) + (commentsAfterDirective ?: emptySequence()) + body
  }
}
