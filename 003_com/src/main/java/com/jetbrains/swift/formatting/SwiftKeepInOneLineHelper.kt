/*
 * Decides whether the formatter may keep a type, block, closure or if/else chain on one line. It
 * combines a check that the node's text has no line feeds with the common and Swift code style
 * flags. keepCodeBlockOwnerInSingleLine dispatches on the owner's element type, and each of its
 * paths that reaches a block ends in keepBlockInSingleLine, which picks the flag from the block's
 * parent. The if/else path climbs to the outermost if and checks each branch block in turn, so one
 * multi-line branch keeps the whole chain expanded.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftKeepInOneLineHelper(
  private val settings: CommonCodeStyleSettings,
  private val swiftSettings: SwiftCodeStyleSettings
) {

  /**
   * A type declaration needs only the simple-classes flag and no line feed anywhere in its text.
   */
  fun keepTypeDeclarationInSingleLine(node: ASTNode): Boolean =
    settings.KEEP_SIMPLE_CLASSES_IN_ONE_LINE && !SwiftPsiUtil.containsLineFeeds(node)

  fun keepCodeBlockOwnerInSingleLine(node: ASTNode): Boolean {
    // Any other owner is judged by its first child of a code block type; an owner with no such
    // child gives false.
    return when (node.elementType) {
      SwiftParserTypes.IF_STATEMENT, SwiftParserTypes.ELSE_CLAUSE ->
        keepIfOrElseInSingleLine(node)
      SwiftParserTypes.MODIFIER_BLOCK ->
        keepBlockInSingleLine(node)
      // The argument node is not passed itself, because keepBlockInSingleLine asserts it receives
      // the argument's first child.
      SwiftParserTypes.TRAILING_CLOSURE_ARGUMENT ->
        keepBlockInSingleLine(node.firstChildNode)
      else ->
        node.findChildByType(SwiftTokenTypes.CODE_BLOCKS)?.let { keepBlockInSingleLine(it) } ?: false
    }
  }

  fun keepMethodChainInSingleLine(chain: ASTNode): Boolean {
    // True only if every node collected from the chain under CLOSURE_EXPRESSION passes
    // keepBlockInSingleLine; an empty result gives true.
    return chain.collectNodes(SwiftParserTypes.CLOSURE_EXPRESSION).all { keepBlockInSingleLine(it) }
  }

  fun keepIfOrElseInSingleLine(theNode: ASTNode): Boolean {
    var node = theNode
    // An else clause is replaced by its parent so the assertion below holds for both accepted
    // entry types.
    if (node.elementType == SwiftParserTypes.ELSE_CLAUSE) {
      node = node.treeParent
    }
    assert(node.elementType == SwiftParserTypes.IF_STATEMENT)
    // climb to the outermost if of an else-if chain
    while (node.isParents(true, SwiftParserTypes.ELSE_CLAUSE, SwiftParserTypes.IF_STATEMENT)) {
      // Two steps up: from the nested if to its else clause, then to the if that owns that clause.
      node = node.treeParent.treeParent
    }
    // then walk down the chain checking every branch block
    while (node.elementType == SwiftParserTypes.IF_STATEMENT) {
      // An if with no code block child ends the walk and accepts the chain.
      node.findChildByType(SwiftTokenTypes.CODE_BLOCKS)?.let { codeBlock ->
        when {
          !keepBlockInSingleLine(codeBlock) -> return false
        }

        // The last child's last child becomes the next branch: another if continues the loop,
        // anything else is checked below.
        node = node.lastChildNode.lastChildNode
      } ?: return true
    }
    // A trailing code block is checked like the others; any other tail is accepted.
    if (SwiftTokenTypes.CODE_BLOCKS.contains(node.elementType)) {
      return keepBlockInSingleLine(node)
    }
    return true
  }

  fun keepBlockInSingleLine(node: ASTNode): Boolean {
    // A line feed anywhere in the block rules out one line, whatever the settings say.
    if (SwiftPsiUtil.containsLineFeeds(node)) return false

    // A block with no parent, or a parent with no element type, is never kept on one line.
    val parent = node.treeParent ?: return false
    val parentElementType = parent.elementType ?: return false

    return when {
      // Blocks owned by method-like members, modifiers or an implicit getter follow the
      // simple-methods flag.
      parentElementType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE ||
      parentElementType in SwiftTokenTypes.MODIFIERS ||
      SwiftParserTypes.IMPLICIT_GETTER_CLAUSE == parentElementType ->
        settings.KEEP_SIMPLE_METHODS_IN_ONE_LINE
      else -> {
        val elementType = node.elementType
        val isClosure = elementType == SwiftParserTypes.CLOSURE_EXPRESSION
        OCLog.LOG.assertTrue(elementType != SwiftParserTypes.TRAILING_CLOSURE_ARGUMENT, "Should be called on the first child")
        when {
          // A closure that is an argument list item uses the Swift-specific flag instead of the
          // common simple-blocks flag.
          isClosure && parentElementType == SwiftParserTypes.ARGUMENT_LIST_ITEM -> swiftSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE_IF_ARGUMENT
          // A node that is neither a closure nor a code block passes only when it is a simple
          // modifier block and simple methods may stay on one line.
          !isClosure && elementType !in SwiftTokenTypes.CODE_BLOCKS -> isSimpleElementModifierBlock(node) && settings.KEEP_SIMPLE_METHODS_IN_ONE_LINE
          else -> settings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE
        }
      }
    }
  }

  private fun isSimpleElementModifierBlock(node: ASTNode): Boolean {
    // A modifier block with no modifier child at all counts as simple.
    if (node.elementType != SwiftParserTypes.MODIFIER_BLOCK) return false
    val firstModifier = node
      .findChildByType(SwiftTokenTypes.MODIFIERS)
      ?: return true
    // Exactly one modifier child is allowed (first equals last), and its last child must itself
    // pass keepBlockInSingleLine.
    return firstModifier == node.findLastChildByType(SwiftTokenTypes.MODIFIERS) &&
           keepBlockInSingleLine(firstModifier.lastChildNode)
  }
}
