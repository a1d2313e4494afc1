/*
 * Merges an if whose body is only another if into one if with a combined condition list.
 * findTargetElement accepts the caret on either if and always returns the inner one, and neither
 * may have an else. invoke records the caret's position inside the inner conditions and lets
 * tryJoinNestedIf rewrite the code. It then finds the first condition appended to the outer if and
 * restores the caret relative to it.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.actions.joinLines.SwiftOpenBraceJoinLinesHandler
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.impl.statementCount
import com.jetbrains.swift.psi.impl.statementSequence

class SwiftMergeNestedIfIntention : SwiftIntentionAction<SwiftIfStatement>(
  "intention.merge.nested.if"
) {
  override fun findTargetElement(
    file: PsiFile,
    editor: Editor,
    element: PsiElement
  ): SwiftIfStatement? {
    val parentIf = element.parent as? SwiftIfStatement
    return parentIf?.let { findMergeableInnerIfStatement(it) }
  }

  private fun findMergeableInnerIfStatement(ifStatement: SwiftIfStatement): SwiftIfStatement? {
    // This check and the else check apply to ifStatement whether it plays the outer or the inner
    // role.
    ifStatement.conditionClause ?: return null
    if (ifStatement.hasElse()) return null

    // Outer role: the body's only statement is an if without else.
    ifStatement.codeBlock
      ?.statementSequence()
      ?.singleOrNull()
      ?.let { statement ->
        if (statement is SwiftIfStatement) {
          return statement.takeUnless { it.hasElse() }
        }
      }

    (ifStatement.parent as? SwiftCodeBlock).takeIf {
      it?.parent is SwiftIfStatement
          && (it.parent as SwiftIfStatement).hasElse().not()
          && it.statementCount == 1
    }?.let {
      return ifStatement
    }

    return null
  }

  private fun SwiftIfStatement.hasElse(): Boolean = elseClause != null

  override fun invoke(project: Project, editor: Editor, innerIfStatement: SwiftIfStatement) {
    val caretOffset = editor.caretModel.offset
    val innerIfConditions = innerIfStatement.conditionClause
    val isCaretInInnerIf = caretOffset in innerIfStatement.textRange

    val offsetInsideConditions =
      if (isCaretInInnerIf && innerIfConditions != null && caretOffset in innerIfConditions.textRange)
        caretOffset - innerIfConditions.textOffset
      else
        0

    val outerIfStatement = ((innerIfStatement.parent?.parent) as? SwiftIfStatement) ?: return
    // The count before the join is the index of the first inserted condition: an outer if with 2
    // conditions receives the inner's first at index 2.
    val outerConditionCount = outerIfStatement.conditions.size

    SwiftOpenBraceJoinLinesHandler.tryJoinNestedIf(outerIfStatement, innerIfStatement)
    // A caret outside the inner if is not moved.
    if (!isCaretInInnerIf) {
      return
    }

    val outerConditions = outerIfStatement.conditions
    val insertedFirstCondition = outerConditions.getOrNull(outerConditionCount)
    // With nothing at that index, the caret goes to the end of the last condition.
    val newCaretOffset = if (insertedFirstCondition == null) {
      val lastInserted = outerConditions.lastOrNull() ?: return
      lastInserted.textRange?.endOffset ?: return
    } else {
      // A caret 3 characters into the inner conditions ends up 3 characters into the first
      // inserted condition.
      insertedFirstCondition.textOffset + offsetInsideConditions
    }

    editor.caretModel.moveToOffset(newCaretOffset)
  }
}
