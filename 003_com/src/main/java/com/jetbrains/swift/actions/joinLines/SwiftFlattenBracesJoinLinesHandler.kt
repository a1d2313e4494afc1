/*
 * Joins a line ending in `{`, or in a closure's `in`, with the next line, for brace nodes that
 * span at most two line feeds. It finds the opening brace, the node that owns it and that node's
 * closing `}`, then edits only whitespace leaves. Empty braces collapse to `{}`. Otherwise the
 * whitespace inside both braces is trimmed or deleted according to SPACE_WITHIN_BRACES.
 */
package com.jetbrains.swift.actions.joinLines

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.editorActions.JoinRawLinesHandlerDelegate
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.SwiftParserTypes.IN
import com.jetbrains.swift.SwiftParserTypes.L_CURLY
import com.jetbrains.swift.SwiftParserTypes.R_CURLY
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.countLineFeeds
import com.jetbrains.swift.psi.impl.deepestLastLeaf
import com.jetbrains.swift.psi.impl.elementType
import com.jetbrains.swift.psi.impl.prevLeaf
import com.jetbrains.swift.psi.impl.prevLeafSequenceOnSameLine
import com.jetbrains.swift.psi.impl.prevNonWhitespaceLeaf
import com.jetbrains.swift.psi.impl.prevNonWhitespaceOrCommentLeaf
import com.jetbrains.swift.psi.impl.trim

/**
 * Joins a line ending with an opening brace (or a closure's `in`) with the following line,
 * removing or trimming the whitespace inside the braces.
 */
class SwiftFlattenBracesJoinLinesHandler : JoinRawLinesHandlerDelegate {
  /**
   * Declines the non-raw join, so all the work happens in tryJoinRawLines.
   */
  override fun tryJoinLines(document: Document, file: PsiFile, start: Int, end: Int): Int = -1

  override fun tryJoinRawLines(document: Document, file: PsiFile, start: Int, end: Int): Int {
    val leftElement = file.findElementAt(start) ?: return -1
    val leftElementPrev = leftElement.prevNonWhitespaceOrCommentLeaf ?: return -1
    val rightElement = file.findElementAt(end) ?: return -1

    val owningLeftBrace = when (leftElementPrev.elementType) {
      L_CURLY -> leftElementPrev
      // For `in`, the brace is taken as the leaf before the parent of `in`, skipping whitespace
      // and comments.
      IN -> leftElementPrev.parent?.prevNonWhitespaceOrCommentLeaf
      else -> null
    } ?: return -1
    val owningNode = owningLeftBrace.parent ?: return -1

    // For example, `{`, `x` and `}` on three lines have two line feeds and are joined; one more
    // body line makes the handler decline.
    if (owningNode.countLineFeeds() > 2) return -1
    val owningRightBrace = (owningNode.deepestLastLeaf.takeIf { it.elementType == R_CURLY })

    // The farthest leaf back is the right line's first leaf, so the whitespace before it is the
    // line break being joined.
    val fileBreakAfter = rightElement.prevLeafSequenceOnSameLine.lastOrNull() ?: rightElement
    val leftFileBreak = fileBreakAfter.prevLeaf as? PsiWhiteSpace

    var rightFileBreak: PsiWhiteSpace? = null
    if (owningRightBrace?.prevNonWhitespaceLeaf != owningLeftBrace) {
      // We should check if we should join braces i.e. are they empty
      if (leftFileBreak != null) {
        leftFileBreak.canonizeBraceWhitespace()
      }
      owningRightBrace?.prevNonWhitespaceLeaf?.let { leafBeforeBrace ->
        val prevComment: PsiComment = PsiTreeUtil.getParentOfType(leafBeforeBrace, PsiComment::class.java, true)
            ?: return@let
        // A line comment before `}` would swallow the brace once the lines are joined, so it
        // becomes a block comment.
        CommentUtil.convertToBlockComment(prevComment)
      }
      rightFileBreak = owningRightBrace?.prevLeaf as? PsiWhiteSpace
      if (rightFileBreak != null) {
        rightFileBreak.canonizeBraceWhitespace()
      }
    } else {
      // Empty braces lose the line break entirely, giving `{}`.
      leftFileBreak?.delete()
    }
    return rightElement.startOffset
  }

  private fun PsiWhiteSpace.canonizeBraceWhitespace() {
    if (CodeStyle.getLanguageSettings(containingFile).SPACE_WITHIN_BRACES) {
      trim()
    } else {
      this.delete()
    }
  }
}
