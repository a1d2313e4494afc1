/*
 * Edits the statement children of a Swift PSI node: it deletes a range, inserts a range after an
 * anchor, or replaces one statement, and keeps line feeds and semicolons between neighbouring
 * statements consistent. Each editing entry point records the surviving neighbours before changing
 * the tree, runs the change, and then finds the edges of the edited region again from those
 * neighbours. It then adds line feeds where inserted code would share a line with a neighbour.
 * cleanupSemicolons makes sure adjacent statements that are not split get a separating semicolon,
 * and it strips sticking semicolons otherwise. The sibling-walking helpers below locate
 * statements, comments, line feeds and semicolons for these steps.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionVirtualPsiElement
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftStatement
import org.jetbrains.annotations.Contract

/**
 * Removes first..last together with the whitespace directly before first and a semicolon sticking
 * to last. Line counts and neighbouring statements are measured before the deletion, because the
 * nodes they come from are gone afterwards.
 */
fun deleteStatementRange(statementOwner: PsiElement, first: PsiElement, last: PsiElement) {
  val statementOwnerNode = statementOwner.node

  val firstNode = first.node
  val lastNode = last.node

  // A semicolon on the same line as last belongs to the deleted range, but deleteChildRange stops
  // at last, so it is removed separately below.
  val semicolonAfter = lastNode.findStickingSemicolon()

  // Both counts are 0 when the range shares a line with other code on that side.
  val linesBefore = firstNode.findLineFeedBefore()?.let(SwiftPsiUtil::countLineFeeds) ?: 0
  val linesAfter = (semicolonAfter ?: lastNode).findLineFeedAfter()?.let(SwiftPsiUtil::countLineFeeds) ?: 0

  val statementBeforeDeletion = firstNode.statementBefore()
  val statementAfterDeletion = lastNode.statementAfter()

  // The deletion starts just after the nearest non-whitespace node before first, so the leading
  // whitespace goes with it; when nothing but whitespace precedes, prevKeepSibling is null and the
  // deletion starts at first.
  val prevKeepSibling = SwiftPsiUtil.skipWhiteSpacesBackward(firstNode.treePrev)

  val deleteBegin = prevKeepSibling?.treeNext?.psi ?: first
  statementOwner.deleteChildRange(deleteBegin, last)

  semicolonAfter?.let(statementOwnerNode::removeChild)

  // Applies only when the range had line feeds on both sides. The join point is the whitespace
  // after the kept node, or the owner's first child when the deletion reached the start of the
  // owner.
  if (linesBefore > 0 && linesAfter > 0) {
    val prevLineFeed = when {
      prevKeepSibling != null -> prevKeepSibling.findLineFeedAfter()
      SwiftPsiUtil.isLineFeed(statementOwnerNode.firstChildNode) -> statementOwnerNode.firstChildNode
      else -> statementOwnerNode.firstChildNode.findLineFeedAfter()
    }
    if (prevLineFeed != null) {
      val totalLines = SwiftPsiUtil.countLineFeeds(prevLineFeed) + (prevLineFeed.findLineFeedAfter()?.let(SwiftPsiUtil::countLineFeeds) ?: 0)
      // When the line feeds at the join add up to exactly linesBefore + linesAfter, one of them is
      // dropped so that the deletion leaves no extra empty line.
      if (totalLines == linesBefore + linesAfter) {
        statementOwnerNode.removeSingleLineFeed(prevLineFeed)
      }
    }
  }

  // The statements that became neighbours get their separating semicolon checked again.
  statementOwnerNode.cleanupSemicolons(statementBeforeDeletion, statementAfterDeletion)
}

/**
 * Inserts first..last after anchor, or after the owner's L_CURLY when anchor is null, and returns
 * what addRangeAfter returns. Virtual logical-expression elements at either end are replaced by
 * their first or last child before anything else happens.
 */
fun addStatementRangeAfter(statementOwner: PsiElement, first: PsiElement, last: PsiElement, anchor: PsiElement?): PsiElement? {
  when {
    first is SwiftLogicalExpressionVirtualPsiElement -> {
      return addStatementRangeAfter(statementOwner, first.firstChild, last, anchor)
    }
    last is SwiftLogicalExpressionVirtualPsiElement -> {
      return addStatementRangeAfter(statementOwner, first, last.lastChild, anchor)
    }
  }

  val statementOwnerNode = statementOwner.node
  when {
    // For a statement anchor, the insertion point moves past its sticking semicolon and then past
    // its trailing comment, so new code is not wedged between a statement and them. Each move
    // re-enters this function with the new anchor.
    anchor is SwiftStatement -> {
      // add the range after the semicolon sticking to the anchor statement
      val prevNode = anchor.node
      prevNode.findStickingSemicolon()?.let {
        return addStatementRangeAfter(statementOwner, first, last, it.psi)
      }
      // add the range after the trailing comment of the anchor statement
      SwiftPsiUtil.findTrailingComment(anchor)?.let {
        return addStatementRangeAfter(statementOwner, first, last, it)
      }
    }
  }

  val afterNode = anchor?.node ?: statementOwnerNode.findChildByType(SwiftParserTypes.L_CURLY)
  // The node that follows the insertion point, or the owner's first child when there is no
  // afterNode; addStatementRange uses it to find the end of the added nodes.
  val nextKeepSibling = statementOwnerNode.nextSibling(afterNode)

  return addStatementRange(statementOwnerNode, afterNode, nextKeepSibling) {
    statementOwner.addRangeAfter(first, last, afterNode?.psi)
  }
}

/**
 * Replaces the statement, re-checks semicolons against its former neighbours and optionally
 * reformats. The value returned is what replace (or reformat) produced, cast to S.
 */
fun <S : PsiElement> replaceStatement(statement: SwiftStatement, newStatement: S, reformat: Boolean): S {
  val node = statement.node

  val statementParent = node.treeParent
  // The raw adjacent siblings are passed on; replaceStatementRange skips whitespace from them
  // itself.
  val prevKeepSibling = node.treePrev
  val nextKeepSibling = node.treeNext

  val result = replaceStatementRange(statementParent, prevKeepSibling, nextKeepSibling) {
    @Suppress("UNCHECKED_CAST")
    statement.replace(newStatement) as S
  }
  @Suppress("UNCHECKED_CAST")
  return if (reformat) {
    CodeStyleManager.getInstance(result.project).reformat(result) as S
  }
  else {
    result
  }
}

/**
 * Runs modification and then locates the added nodes as everything between the non-whitespace
 * nodes that lay outside anchorBefore and anchorAfter beforehand. If nothing is found between
 * them, it throws.
 */
private fun <R> addStatementRange(node: ASTNode, anchorBefore: ASTNode?, anchorAfter: ASTNode?, modification: () -> R): R {
  val topElement = node
  val prevKeepSibling = SwiftPsiUtil.skipWhiteSpacesBackward(anchorBefore)
  val nextKeepSibling = SwiftPsiUtil.skipWhiteSpacesForward(anchorAfter)

  val result = modification()

  val firstAddedNode = SwiftPsiUtil.skipWhiteSpacesForward(topElement.nextSibling(prevKeepSibling))
  val lastAddedNode = SwiftPsiUtil.skipWhiteSpacesBackward(topElement.prevSibling(nextKeepSibling))

  if (firstAddedNode == anchorAfter || lastAddedNode == anchorBefore || firstAddedNode == null || lastAddedNode == null) {
    throw UnsupportedOperationException("modification should not remove all elements!")
  }

  // Makes the added block start on a new line after the preceding kept node and end before a line
  // break ahead of the following one.
  if (prevKeepSibling != null && firstAddedNode.findLineFeedBefore() == null) {
    topElement.addLineFeedAfter(prevKeepSibling)
  }
  if (nextKeepSibling != null && lastAddedNode.findLineFeedAfter() == null) {
    topElement.addLineFeedAfter(lastAddedNode)
  }

  val statementBeforeInsertion = firstAddedNode.statementBefore()
  val statementAfterInsertion = lastAddedNode.statementAfter()

  if (statementBeforeInsertion != null) {
    val nextPrevSibling = statementBeforeInsertion.statementAfter()
    if (nextPrevSibling != statementAfterInsertion) {
      topElement.cleanupSemicolons(statementBeforeInsertion, nextPrevSibling)
    }
  }

  if (statementAfterInsertion != null) {
    val prevNextSibling = statementAfterInsertion.statementBefore()
    if (prevNextSibling != statementBeforeInsertion) {
      topElement.cleanupSemicolons(prevNextSibling, statementAfterInsertion)
    }
  }

  return result
}

/**
 * Same bookkeeping as addStatementRange, except that no line feeds are inserted, because a
 * replacement keeps the layout around the old statement.
 */
private fun <R> replaceStatementRange(node: ASTNode, prevKeepSibling: ASTNode?, nextKeepSibling: ASTNode?, modification: () -> R): R {
  val topElement = node

  val wsPrevKeepSibling = SwiftPsiUtil.skipWhiteSpacesBackward(prevKeepSibling)
  val wsNextKeepSibling = SwiftPsiUtil.skipWhiteSpacesForward(nextKeepSibling)

  val result = modification()

  val firstAddedNode = SwiftPsiUtil.skipWhiteSpacesForward(topElement.nextSibling(wsPrevKeepSibling))
  val lastAddedNode = SwiftPsiUtil.skipWhiteSpacesBackward(topElement.prevSibling(wsNextKeepSibling))

  if (firstAddedNode == nextKeepSibling || lastAddedNode == prevKeepSibling || firstAddedNode == null || lastAddedNode == null) {
    throw UnsupportedOperationException("modification should not remove all elements!")
  }

  val statementBeforeInsertion = firstAddedNode.statementBefore()
  val statementAfterInsertion = lastAddedNode.statementAfter()

  if (statementBeforeInsertion != null) {
    val nextPrevSibling = statementBeforeInsertion.statementAfter()
    if (nextPrevSibling != statementAfterInsertion) {
      topElement.cleanupSemicolons(statementBeforeInsertion, nextPrevSibling)
    }
  }

  if (statementAfterInsertion != null) {
    val prevNextSibling = statementAfterInsertion.statementBefore()
    if (prevNextSibling != statementBeforeInsertion) {
      topElement.cleanupSemicolons(prevNextSibling, statementAfterInsertion)
    }
  }

  return result
}

// Finds a semicolon following this node on the same line, skipping spaces and single-line comments.
private fun ASTNode.findStickingSemicolon(): ASTNode? {
  for (cur in SwiftPsiUtil.siblings(this, true)) {
    when (cur.elementType) {
      SwiftParserTypes.SEMICOLON -> return cur
      // Spaces and single-line comments are skipped. A line feed, a comment spanning lines, or any
      // other node ends the search with null, so only a semicolon on the same line counts.
      TokenType.WHITE_SPACE -> when {
        SwiftPsiUtil.isLineFeed(cur) -> return null
        else -> {
        }
      }
      in SwiftTokenTypes.COMMENTS -> when {
        SwiftPsiUtil.containsLineFeeds(cur) -> return null
        else -> {
        }
      }
      else -> return null
    }
  }
  return null
}

private fun ASTNode.cleanupSemicolons(statementBeforeInsertion: ASTNode?, statementAfterInsertion: ASTNode?) {
  // Inserts a semicolon only when both statements exist, the helper reports them as not split, and
  // no semicolon already lies between them.
  if (requiresSemicolon(statementBeforeInsertion, statementAfterInsertion)) {
    if (findSemicolonBetween(statementBeforeInsertion!!, statementAfterInsertion!!) == null) {
      addSemicolonAfter(statementBeforeInsertion)
    }
  }
  else {
    if (statementBeforeInsertion != null) {
      // Removes sticking semicolons one at a time until none is left, so for "a;;" both semicolons
      // go.
      do {
        val semicolon = statementBeforeInsertion.findStickingSemicolon() ?: break
        removeChild(semicolon)
      }
      while (true)
    }
  }
}

/**
 * Walks forward from start and stops at end. A semicolon met before reaching end is returned;
 * otherwise null.
 */
private fun findSemicolonBetween(start: ASTNode, end: ASTNode): ASTNode? {
  for (cur in SwiftPsiUtil.siblings(start, true)) {
    when {
      cur == end -> break
      cur.elementType == SwiftParserTypes.SEMICOLON -> return cur
      else -> {
      }
    }
  }
  return null
}

private fun ASTNode.findLineFeedAfter(): ASTNode? = findLineFeed(forward = true)

private fun ASTNode.findLineFeedBefore(): ASTNode? = findLineFeed(forward = false)

/**
 * These wrappers return null when the found node's PSI is not of the expected type.
 */
fun SwiftStatement.statementOrCommentBefore(): SwiftPsiElement? = node.statementOrCommentBefore()?.psi as? SwiftPsiElement

fun SwiftStatement.statementOrCommentAfter(): SwiftPsiElement? = node.statementOrCommentAfter()?.psi as? SwiftPsiElement

fun SwiftStatement.statementBefore(): SwiftStatement? = node.statementBefore()?.psi as? SwiftStatement

fun SwiftStatement.statementAfter(): SwiftStatement? = node.statementAfter()?.psi as? SwiftStatement

/**
 * Statement lookups skip semicolons, whitespace and comments. The statementOrComment variants
 * below stop at a comment as well.
 */
private fun ASTNode.statementBefore(): ASTNode? =
  SwiftPsiUtil.findSkipping(this, SwiftTokenTypes.STATEMENTS, SwiftTokenTypes.SEMICOLON_WHITESPACE_AND_COMMENTS, false)

private fun ASTNode.statementAfter(): ASTNode? =
  SwiftPsiUtil.findSkipping(this, SwiftTokenTypes.STATEMENTS, SwiftTokenTypes.SEMICOLON_WHITESPACE_AND_COMMENTS, true)

private fun ASTNode.statementOrCommentBefore(): ASTNode? =
  SwiftPsiUtil.findSkipping(this, SwiftTokenTypes.STATEMENTS_AND_COMMENTS, SwiftTokenTypes.SEMICOLON_AND_WHITESPACE, false)

private fun ASTNode.statementOrCommentAfter(): ASTNode? =
  SwiftPsiUtil.findSkipping(this, SwiftTokenTypes.STATEMENTS_AND_COMMENTS, SwiftTokenTypes.SEMICOLON_AND_WHITESPACE, true)

/**
 * Returns the first line-feed node reached across plain whitespace only; any other node ends the
 * search with null.
 */
private fun ASTNode.findLineFeed(forward: Boolean): ASTNode? {
  for (cur in SwiftPsiUtil.siblings(this, forward)) {
    when {
      SwiftPsiUtil.isLineFeed(cur) -> return cur
      cur.elementType == TokenType.WHITE_SPACE -> {
      }
      else -> return null
    }
  }
  return null
}

@Contract(value = "null, _->false; _, null->false")
private fun requiresSemicolon(statementBeforeInsertion: ASTNode?, statementAfterInsertion: ASTNode?): Boolean {
  return statementBeforeInsertion != null && statementAfterInsertion != null &&
         !SwiftPsiImplUtil.checkIfStatementsSplit(statementBeforeInsertion, statementAfterInsertion)
}

private fun ASTNode.addSemicolonAfter(prevSibling: ASTNode) {
  // Adding before prevSibling.treeNext places the leaf directly after prevSibling, or at the end
  // of the children when prevSibling is last.
  addLeaf(SwiftParserTypes.SEMICOLON, ";", prevSibling.treeNext)
}

private fun ASTNode.addLineFeedAfter(prevSibling: ASTNode) {
  addLeaf(TokenType.WHITE_SPACE, "\n", prevSibling.treeNext)
}

// Removes one line feed from the whitespace node, dropping the node if it held only one.
private fun ASTNode.removeSingleLineFeed(lineFeed: ASTNode) {
  val lineFeedCount = lineFeed.chars.count { it == '\n' }
  when (lineFeedCount) {
    1 -> removeChild(lineFeed)
    else -> {
      val text = lineFeed.text
      // Only the first '\n' is cut, so "\n\n  " becomes "\n  " and the indentation stays.
      val indexOf = text.indexOf('\n')
      val updatedText = text.removeRange(indexOf, indexOf + 1).toString()
      replaceChild(lineFeed, ASTFactory.whitespace(updatedText))
    }
  }
}

/**
 * A null child means the start of the children, for when no kept node exists on that side;
 * prevSibling uses the end of the list in the same way.
 */
private fun ASTNode.nextSibling(child: ASTNode?): ASTNode? {
  return when {
    child != null -> child.treeNext
    else -> firstChildNode
  }
}

private fun ASTNode.prevSibling(child: ASTNode?): ASTNode? {
  return when {
    child != null -> child.treePrev
    else -> lastChildNode
  }
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call `SwiftStatementModificationUtil.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftStatementModificationUtil {
  @JvmStatic
  fun deleteStatementRange(statementOwner: PsiElement, first: PsiElement, last: PsiElement) = com.jetbrains.swift.psi.impl.deleteStatementRange(statementOwner, first, last)

  @JvmStatic
  fun addStatementRangeAfter(statementOwner: PsiElement, first: PsiElement, last: PsiElement, anchor: PsiElement?): PsiElement? = com.jetbrains.swift.psi.impl.addStatementRangeAfter(statementOwner, first, last, anchor)

  @JvmStatic
  fun <S : PsiElement> replaceStatement(statement: SwiftStatement, newStatement: S, reformat: Boolean): S = com.jetbrains.swift.psi.impl.replaceStatement(statement, newStatement, reformat)

  @JvmStatic
  fun statementOrCommentBefore(receiver: SwiftStatement): SwiftPsiElement? = receiver.statementOrCommentBefore()

  @JvmStatic
  fun statementBefore(receiver: SwiftStatement): SwiftStatement? = receiver.statementBefore()

  @JvmStatic
  fun statementAfter(receiver: SwiftStatement): SwiftStatement? = receiver.statementAfter()

  @JvmStatic
  fun statementBefore(receiver: ASTNode): ASTNode? = receiver.statementBefore()

  @JvmStatic
  fun statementAfter(receiver: ASTNode): ASTNode? = receiver.statementAfter()

  @JvmStatic
  fun statementOrCommentBefore(receiver: ASTNode): ASTNode? = receiver.statementOrCommentBefore()
}
