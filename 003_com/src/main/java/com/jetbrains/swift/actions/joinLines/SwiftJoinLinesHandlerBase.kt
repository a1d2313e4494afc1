package com.jetbrains.swift.actions.joinLines

import com.intellij.codeInsight.editorActions.JoinRawLinesHandlerDelegate
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes.SEMICOLON
import com.jetbrains.swift.lexer.SwiftTokenTypes.COMMENTS_WHITESPACES
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.containsLineFeeds
import com.jetbrains.swift.psi.impl.elementType

/**
 * Base join logic for the following path: `{StatementOwner} > Statement {WhiteSpace} > {RawLines} > {WhiteSpace} > Statement {Exit}`.
 * Code between {...} is ignored when attempting a join.
 */
abstract class SwiftJoinLinesHandlerBase : JoinRawLinesHandlerDelegate {
  /**
   * Only raw joins are handled; -1 means this delegate did not join.
   */
  override fun tryJoinLines(document: Document, file: PsiFile, start: Int, end: Int): Int = -1

  override fun tryJoinRawLines(document: Document, file: PsiFile, start: Int, end: Int): Int {
    if (file !is SwiftFile) return -1
    val elementAtEnd = (file as PsiFile).findElementAt(end)
    val localScope = PsiTreeUtil.getParentOfType(elementAtEnd, SwiftStatementOwner::class.java, true) ?: return -1

    var statementBefore: SwiftStatement? = null
    var statementAfter: SwiftStatement? = null
    var child = localScope.firstChild
    // Children are scanned up to `end`. A child ending exactly at `start` closes the left line,
    // and one starting at `end` opens the right line.
    while (child != null && child.textRange.startOffset <= end) {
      val textRange = child.textRange
      if (textRange.endOffset == start) {
        // Walks backwards over semicolons and same-line whitespace or comments to reach the
        // statement that ends the left line.
        statementBefore = child.nextStatementAfterSemicolonsAndWhiteSpaces(forward = false)
      } else if (textRange.startOffset == end) {
        statementAfter = child.nextStatementAfterSemicolonsAndWhiteSpaces(forward = true)
      }
      child = child.nextSibling
    }
    // The left statement may be null, for example when the left line ends with `{`. A missing
    // right statement aborts the join.
    return if (statementAfter == null) -1 else tryJoinStatements(statementBefore, statementAfter, document)
  }

  /**
   * Joins [first] (if any) and [second], which are adjoined by the raw lines where the join action was invoked,
   * updating [document]. Returns the resulting caret offset, or -1 if the statements can't be joined.
   */
  abstract fun tryJoinStatements(first: SwiftStatement?, second: SwiftStatement, document: Document): Int

  private fun PsiElement.nextStatementAfterSemicolonsAndWhiteSpaces(forward: Boolean): SwiftStatement? {
    var element = this
    while (true) {
      if (element is SwiftStatement) return element
      // Whitespace or comments containing a line feed stop the search, so only statements
      // adjoining the joined break count.
      if (element.isSemicolonOrSingleLineWhiteSpaceOrComment().not()) return null
      element = element.next(forward) ?: return null
    }
  }

  private fun PsiElement.isSemicolonOrSingleLineWhiteSpaceOrComment(): Boolean {
    val type = this.elementType
    return type == SEMICOLON || (type in COMMENTS_WHITESPACES && containsLineFeeds().not())
  }

  private fun PsiElement.next(forward: Boolean) = if (forward) nextSibling else prevSibling
}
