/*
 * Collapses an `else { if ... }` whose block holds only that if into `else if`. findTargetElement
 * returns the inner if when the caret element is a direct child of either that if or the else
 * clause. invoke hands the rewrite to tryJoinElseIf and then puts the caret back at the same
 * distance from the merged if.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.actions.joinLines.SwiftOpenBraceJoinLinesHandler
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.impl.hasSingleStatement
import com.jetbrains.swift.psi.impl.statementSequence

class SwiftMergeElseIfIntention : SwiftIntentionAction<SwiftIfStatement>(
  "intention.merge.else.if"
) {
  override fun findTargetElement(
    file: PsiFile,
    editor: Editor,
    element: PsiElement
  ): SwiftIfStatement? {
    // Both branches require the else block to contain exactly one statement, and that statement
    // must be the if.
    return when (val parent = element.parent) {
      is SwiftIfStatement -> (parent.parent as? SwiftCodeBlock).takeIf {
        it?.parent is SwiftElseClause && it.hasSingleStatement
      }?.let { parent }

      is SwiftElseClause -> parent.codeBlock
        ?.statementSequence()
        ?.singleOrNull()
        ?.let { it as? SwiftIfStatement }

      else -> null
    }
  }

  override fun invoke(project: Project, editor: Editor, ifStatement: SwiftIfStatement) {
    // Kept only when the caret is inside the inner if, and stored relative to its textOffset:
    // caret 105 with the if at 100 gives 5.
    val caretOffset = editor.caretModel.offset.takeIf { it in ifStatement.textRange }
      ?.minus(ifStatement.textOffset)

    // The path is if, then code block, then else clause, matching what findTargetElement accepted.
    val parentIf = ((ifStatement.parent
      ?.parent) as? SwiftElseClause)
      ?: return

    SwiftOpenBraceJoinLinesHandler.tryJoinElseIf(parentIf, ifStatement)

    caretOffset?.let {
      // After the join the else clause's if is the merged one, and the saved distance, such as 5,
      // is added to its offset.
      parentIf.ifStatement?.textOffset?.let { ifOffset ->
        editor.caretModel.moveToOffset(ifOffset + it)
      }
    }
  }
}
