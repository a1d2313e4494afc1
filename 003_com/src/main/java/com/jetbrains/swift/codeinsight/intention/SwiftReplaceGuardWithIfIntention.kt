/*
 * Turns `guard cond else { exit }` into `if cond { rest }` when the caret is on the guard keyword
 * or just after it. The statements that follow the guard move into the new if body. The else
 * block's statements move into the enclosing block in the guard's place. Flow stoppers are then
 * added to the if body or trimmed from the enclosing block as needed, and the guard's line spacing
 * is restored.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

internal class SwiftReplaceGuardWithIfIntention : SwiftIntentionAction<SwiftGuardStatement>("intention.replace.guard.with.if") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftGuardStatement? {
    // The caret may be on the `guard` token itself or on the element right after it, such as the
    // following whitespace.
    if (element.elementType != SwiftParserTypes.GUARD && element.getPrevSibling().elementType != SwiftParserTypes.GUARD) {
      return null
    }

    val guardStatement = PsiTreeUtil.getParentOfType(element, SwiftGuardStatement::class.java, true) ?: return null

    // Without an else block there are no statements to lift into the enclosing block.
    if (guardStatement.getElseBlock() == null) return null

    if (guardStatement.isParentMissingLabelOrFlowStopper(true)) return null

    return guardStatement
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftGuardStatement) {
    // The factory's if carries placeholder conditions that are swapped below for the guard's own
    // condition clause, keeping its comments.
    val ifStatement = SwiftPsiElementFactory.getInstance(project).createIfStatement(target)
    val ifCodeBlock = ifStatement.getCodeBlock()!!
    val parentStatementHolder = PsiTreeUtil.getParentOfType(target, SwiftStatementOwner::class.java, true) ?: return

    val conditionClause = target.conditionClause
    conditionClause?.let {
      val ifCondition = ifStatement.conditionClause?.replace(it)
      if (ifCondition != null) {
        SwiftPsiUtil.moveSurroundingComments(it, ifCondition)
      }
    }
    // The newline after the guard is copied before any statements move, then put back after the
    // inserted if.
    val whiteSpaceAfterGuardStatement = target.nextNewLineSiblingSkippingComments()?.copy()

    // Order matters: trailing statements leave first, and the else statements are inserted before
    // `target`, so the guard must stay in the tree as anchor until it is replaced.
    parentStatementHolder.moveStatements(sourceAfterElement = target, destination = ifCodeBlock)
    target.getElseBlock()?.let { it.moveStatements(destination = parentStatementHolder, destinationAnchor = target) }
    val insertedIfStatement = target.replaceWithStatement(ifStatement, false) as SwiftIfStatement
    // Passing the enclosing block lets the new if body get an exit statement if it now needs one.
    insertedIfStatement.getCodeBlock()?.let { it.addFlowStopperIfNeeded(null, parentStatementHolder) }
    parentStatementHolder.removeLastFlowStopperIfRedundant()
    whiteSpaceAfterGuardStatement?.let { whiteSpace ->
      insertedIfStatement.nextNewLineSiblingSkippingComments()?.replace(whiteSpace)
    }
    insertedIfStatement.getCodeBlock()?.let { it.removeFirstEmptyLineSkippingComments() }
  }
}
