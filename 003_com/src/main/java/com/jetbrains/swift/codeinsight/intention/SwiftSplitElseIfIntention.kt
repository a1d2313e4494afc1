/*
 * Turns an else-if into an else whose new block holds the former if statement, keeping the caret
 * at the same spot within that statement. findTargetElement accepts a caret on a child of an if
 * nested in an else clause, or on the else clause itself; invoke then does the wrapping.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.statementSequence

class SwiftSplitElseIfIntention : SwiftIntentionAction<SwiftIfStatement>("intention.split.else.if") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftIfStatement? {
    val parent = element.parent
    return when {
      parent is SwiftIfStatement && parent.parent is SwiftElseClause -> parent
      parent is SwiftElseClause -> parent.ifStatement
      else -> null
    }
  }

  override fun invoke(project: Project, editor: Editor, ifStatement: SwiftIfStatement) {
    val initialCaretOffset = editor.caretModel.offset
    // Caret distance from the if statement's start, or null when the caret lies outside it; e.g. 5
    // means the caret returns 5 characters into the moved statement.
    val statementOffset = if (ifStatement.textRange.contains(initialCaretOffset)) initialCaretOffset - ifStatement.textOffset else null

    val elseClause = ifStatement.parent as? SwiftElseClause ?: return
    val codeBlock = SwiftPsiElementFactory.getInstance(project).createCodeBlock(ifStatement)
    // The if statement is added to the new block before the block replaces it in the else clause.
    codeBlock.addStatementAfter(ifStatement, null)
    elseClause.ifStatement?.replace(codeBlock)

    if (statementOffset != null) {
      // The moved if statement is the first statement of the else block, so the saved offset is
      // applied from its start.
      elseClause.codeBlock?.statementSequence()?.firstOrNull()?.let { editor.caretModel.moveToOffset(it.textOffset + statementOffset) }
    }
  }
}
