package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftCondition
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.firstStatement
import com.jetbrains.swift.psi.impl.moveSurroundingComments
import com.jetbrains.swift.psi.impl.moveTrailingComments

class SwiftSplitIfIntention : SwiftIntentionAction<SwiftCondition>("intention.split.nested.if") {
  /**
   * The split is only offered at a comma between two conditions.
   */
  override fun findElementAtCaret(file: PsiFile, editor: Editor): PsiElement? {
    return editor.findCommaAroundCaret()?.let { file.findElementAt(it.toInt()) }
  }

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftCondition? {
    // The search stops at a statement owner so a comma inside a nested block is not taken as one
    // of this if statement's commas.
    PsiTreeUtil.getParentOfType(element, SwiftIfStatement::class.java, true, SwiftStatementOwner::class.java) ?: return null
    // The condition after the comma becomes the first condition of the inner if.
    return PsiTreeUtil.getNextSiblingOfType(element, SwiftCondition::class.java)
  }

  override fun invoke(project: Project, editor: Editor, condition: SwiftCondition) {
    val ifStatement = PsiTreeUtil.getParentOfType(condition, SwiftIfStatement::class.java, true, SwiftStatement::class.java) ?: return
    val ifCodeBlock = ifStatement.codeBlock
    // The conditions must be collected before any of them is moved to a new parent.
    val clauseConditions = ifStatement.conditions  // all conditions must be collected BEFORE they are reassigned to new parents
    val conditionIndex = clauseConditions.indexOf(condition)
    if (conditionIndex == -1) return

    // Notes:
    //   - We're dealing with the following statement-splitting scenario:
    //
    //         if <condition1>, <condition2> <codeBlock1>
    //
    //     becomes
    //
    //         if <condition1> {
    //           if <condition2> <codeBlock1>
    //         }
    //
    //     and
    //
    //         if <condition1>, <condition2> {  // comments...
    //           <codeBlock1>
    //         }  // comments...
    //
    //     becomes
    //
    //         if <condition1> {
    //           if <condition2> {  // comments...
    //             <codeBlock1>
    //           }  // comments...
    //         }
    //
    //   - Comments attached to the moved conditions and the trailing comments of the condition clause are transferred separately.

    val initialCaretOffset = editor.caretModel.offset
    // The caret counts as after the split once it is past the end of the condition before the
    // comma.
    val caretAfterSplit =
      initialCaretOffset > PsiTreeUtil.getPrevSiblingOfType(condition, SwiftCondition::class.java)!!.textRange.endOffset
    val statementOffset =
      if (caretAfterSplit) {
        // The caret offset from the start of the moved condition is zero or negative when the
        // caret is on the comma or the space before it.
        editor.caretModel.offset - condition.textOffset
      }
      else null

    val factory = SwiftPsiElementFactory.getInstance(project)

    val newCodeBlock = factory.createCodeBlock(condition)  // replaces <codeBlock>

    // The inner if starts with the split condition, and the conditions after it are appended in
    // order.
    val newIfStatement = factory.createIfStatement(condition, condition)  // conditions-codeBlock of this statement move into new codeBlock
    clauseConditions
      .drop(conditionIndex + 1)
      .forEach { moveSurroundingComments(it, newIfStatement.addCondition(it)) }  // conditions to be split are transferred from the original clause

    val newCondition = newIfStatement.getFirstCondition()!!
    moveSurroundingComments(condition, newCondition)

    ifStatement.conditionClause?.let { moveTrailingComments(it, newIfStatement.conditions.last()) }

    // The conditions are deleted only after they and their comments have been moved to the inner
    // if.
    clauseConditions
      .drop(conditionIndex)
      .forEach { it.delete() }  // conditions to be split are removed from the original clause

    // The original block goes into the inner if before the outer block is replaced.
    if (ifCodeBlock != null) newIfStatement.codeBlock!!.replace(ifCodeBlock)  // codeBlock is re-attached to the new inner if statement

    newCodeBlock.addStatementAfter(newIfStatement, null)
    val targetCodeBlock =
      if (ifCodeBlock != null) ifCodeBlock.replace(newCodeBlock) as SwiftCodeBlock else ifStatement.add(newCodeBlock) as SwiftCodeBlock

    if (!caretAfterSplit) return

    if (statementOffset != null && statementOffset > 0) {
      // The first statement of the new block is the inner if, so the caret keeps its offset in the
      // moved condition.
      editor.caretModel.moveToOffset((targetCodeBlock.firstStatement as SwiftIfStatement).getFirstCondition()!!.textOffset + statementOffset)
    }
    else {
      editor.caretModel.moveToOffset(targetCodeBlock.firstStatement!!.textOffset)
    }
  }
}
