/*
 * Joins two statements on adjacent lines by inserting `;` after the first, unless it already has
 * one, and replacing the gap with a single space.
 */
package com.jetbrains.swift.actions.joinLines

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.swift.SwiftParserTypes.SEMICOLON
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.findLeadingComment
import com.jetbrains.swift.psi.impl.findTailingSemicolon
import com.jetbrains.swift.psi.impl.findTrailingComment

class SwiftStatementJoinLinesHandler : SwiftJoinLinesHandlerBase() {
  override fun tryJoinStatements(first: SwiftStatement?, second: SwiftStatement, document: Document): Int {
    first ?: return -1
    if (findTailingSemicolon(first) != null) return -1

    // Convert comments to block comments in order to avoid them swallowing the following statement
    var commentOnCurrentStatement: PsiComment? = first.findTrailingComment()
    first.insertSemicolonAfter()
    commentOnCurrentStatement = commentOnCurrentStatement?.let(CommentUtil::convertToBlockComment)

    // PSI edits are committed to the document before its text is edited directly.
    PsiDocumentManager.getInstance(first.project).doPostponedOperationsAndUnblockDocument(document)

    val rangeStart = (commentOnCurrentStatement ?: first.nextSibling).textRange.endOffset
    // A leading comment of the second statement is kept.
    val rangeEnd = second.findLeadingComment()?.textRange?.startOffset ?: second.textRange.startOffset
    document.replaceString(rangeStart, rangeEnd, " ")
    // For example, with `a()` then `b()`: `;` ends at 4, the space fills 4..5, and the caret lands
    // at 5, before `b`.
    return rangeStart + 1
  }

  private fun SwiftStatement.insertSemicolonAfter() {
    node.treeParent.addLeaf(SEMICOLON, ";", node.treeNext)
  }
}
