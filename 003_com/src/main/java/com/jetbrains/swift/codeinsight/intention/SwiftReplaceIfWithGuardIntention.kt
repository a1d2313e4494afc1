/*
 * Rewrites a Swift `if` statement as an equivalent `guard` statement. findTargetElement accepts
 * only an `if` reached from its keyword that has no else clause or a plain else block, sits
 * directly in a SwiftStatementOwner and passes isParentMissingLabelOrFlowStopper(true). invoke
 * builds a guard from the factory and moves the old condition into it. It fills the guard's else
 * block from the old else body and, when needed, from the statements after the `if`, lifts the old
 * body into the owner, then swaps in the guard and tidies flow stoppers.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.elementType
import com.intellij.psi.util.getElementType
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftReplaceIfWithGuardIntention : SwiftIntentionAction<SwiftIfStatement>("intention.replace.if.with.guard") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftIfStatement? {
    // caret on the `if` keyword or right after it
    if (element.elementType != SwiftParserTypes.IF && element.prevSibling?.elementType != SwiftParserTypes.IF) {
      return null
    }
    val ifStatement = element.parentOfType<SwiftIfStatement>() ?: return null
    // An else clause with no code block of its own is the `else if` shape, which is rejected here.
    if (ifStatement.elseClause != null && ifStatement.elseClause?.codeBlock == null) {
      // unsupported `else if` structure
      return null
    }
    if (ifStatement.parent !is SwiftStatementOwner) {
      // unsupported config
      return null
    }
    if (ifStatement.isParentMissingLabelOrFlowStopper(true)) {
      // error-prone config
      return null
    }
    return ifStatement
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftIfStatement) {
    val statementOwner: SwiftStatementOwner = target.parent as? SwiftStatementOwner ?: return
    val ifCodeBlock = target.codeBlock!!
    // Both flags are read before any statements move, because the moves below empty these blocks.
    val ifCodeBlockHasFlowStopper = ifCodeBlock.hasFlowStopper(null, statementOwner, false)
    val elseCodeBlockHasFlowStopper = target.elseClause?.codeBlock?.hasFlowStopper(null, statementOwner, false) ?: false

    // insert a synthetic flow stopper (based on the parent statement owner)
    // in case there is no real flow stopper after the targeted `if` statement
    val statementOwnerFlowStopper = statementOwner.flowStopper(firstStatement = target, avoidResolve = false)
      ?: statementOwner.addFlowStopper()

    val guardStatement = SwiftPsiElementFactory.getInstance(project).createGuardStatement(target)
    val guardElseBlock = guardStatement.elseBlock!!

    target.conditionClause?.let { oldCondition ->
      guardStatement.conditionClause?.replace(oldCondition)?.let { newCondition ->
        SwiftPsiUtil.moveSurroundingComments(oldCondition, newCondition)
      }
    }

    // save for later, to set it again after replacement
    val whiteSpaceAfterIfStatement = target.nextNewLineSiblingSkippingComments()?.copy()

    // The else body's statements go first into the guard's else block. The anchor is the last
    // element before the closing brace, so statements moved next land after them. With no else
    // body the anchor is null.
    val guardElseBlockAnchor = target.elseClause?.codeBlock?.let { elseBody ->
      elseBody.moveStatements(destination = guardElseBlock)
      SwiftPsiUtil.findElementBeforeClosingBracket(guardElseBlock)
    }

    // move statements after the if statement to the guard statement
    if (ifCodeBlockHasFlowStopper || !elseCodeBlockHasFlowStopper) {
      // Skipped only when the else body has a flow stopper and the `if` body has none. If the `if`
      // body has one, everything after the `if` moves into the guard's else block and the
      // originals are deleted. Otherwise only the statements up to the owner's flow stopper are
      // placed there and the originals stay, since that code still follows the `if` body on the
      // true path.
      statementOwner.moveStatements(sourceAfterElement = target,
                                    destination = guardElseBlock,
                                    sourceUntilElement = if (ifCodeBlockHasFlowStopper) null else statementOwnerFlowStopper,
                                    deleteOriginals = ifCodeBlockHasFlowStopper,
                                    destinationAnchor = guardElseBlockAnchor)
    }

    // The `if` body is lifted into the enclosing owner, anchored at the `if` statement, while that
    // statement still exists.
    ifCodeBlock.moveStatements(destination = statementOwner, destinationAnchor = target)

    val insertedGuardStatement = target.replaceWithStatement(guardStatement, false) as SwiftGuardStatement
    whiteSpaceAfterIfStatement?.let { insertedGuardStatement.nextNewLineSiblingSkippingComments()?.replace(it) }

    insertedGuardStatement.elseBlock!!.removeFirstEmptyLineSkippingComments()
    insertedGuardStatement.elseBlock!!.addFlowStopperIfNeeded(null, statementOwner)
    // The flow stopper added to the owner above, when none was found, is a candidate for this
    // removal.
    statementOwner.removeLastFlowStopperIfRedundant()
  }
}
