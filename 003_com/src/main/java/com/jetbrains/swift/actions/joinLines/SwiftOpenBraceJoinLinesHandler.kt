/*
 * Merges an `if` that is the only statement in a block into the construct that owns that block,
 * when no statement comes before the join point. Under `else`, the block is replaced by the `if`,
 * giving `else if`. Under another `if`, the inner conditions are appended to the outer list and
 * the inner body is spliced into the outer block. Comments are moved with each edit, then the
 * result is reformatted to find the caret offset.
 */
package com.jetbrains.swift.actions.joinLines

import com.intellij.openapi.editor.Document
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftCondition
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.moveCommentsBetween
import com.jetbrains.swift.psi.impl.moveLeadingComments
import com.jetbrains.swift.psi.impl.moveSurroundingComments
import com.jetbrains.swift.psi.impl.moveTrailingComments
import com.jetbrains.swift.psi.impl.statementCount

class SwiftOpenBraceJoinLinesHandler : SwiftJoinLinesHandlerBase() {

  override fun tryJoinStatements(first: SwiftStatement?, second: SwiftStatement, document: Document): Int {
    // Only joins where no statement ends at the join point, such as a line ending in `{`.
    first?.let { return -1 }
    val statementOwner = PsiTreeUtil.getParentOfType(second, SwiftStatementOwner::class.java, true) ?: return -1
    return tryJoinOpeningBrace(statementOwner, second) ?: -1
  }

  private fun tryJoinOpeningBrace(statementOwner: SwiftStatementOwner, statementToMove: SwiftStatement): Int? {
    return when (statementToMove) {
      is SwiftIfStatement ->
        if (statementOwner.statementCount == 1) {
          statementOwner.parent.let {
            when (it) {
              is SwiftElseClause -> tryJoinElseIf(it, statementToMove, format = true)
              is SwiftIfStatement -> tryJoinNestedIf(it, statementToMove, format = true)
              else -> return null
            }
          }
        } else null
      else -> null
    }
  }

  private fun tryJoinElseIf(oldElseClause: SwiftElseClause, ifStatement: SwiftIfStatement, format: Boolean) : Int? {
    val codeBlock = oldElseClause.codeBlock ?: return null
    val blockFirstChild = codeBlock.firstChild
    // Comments after the `{` are moved in front of the block, which is about to be replaced.
    moveTrailingComments(blockFirstChild, codeBlock.prevSibling)
    // replace returns the inserted copy, so comments around the original `if` are moved onto it.
    val nestedIf = codeBlock.replace(ifStatement)
    moveSurroundingComments(ifStatement, nestedIf)

    return oldElseClause.ifStatement?.let {
      val result = if (format) CodeStyleManager.getInstance(it.project).reformat(it) else it
      return (result as SwiftIfStatement).textRange?.startOffset
    }
  }

  private fun tryJoinNestedIf(parentIfStatement: SwiftIfStatement, childIfStatement: SwiftIfStatement, format: Boolean): Int? {
    val parentConditionList = parentIfStatement.conditionClause ?: return null
    val parentCodeBlock = parentIfStatement.codeBlock ?: return null
    val childConditions = childIfStatement.conditions.takeIf(List<SwiftCondition>::isNotEmpty) ?: return null
    // The count is taken before appending; for example, one parent condition and two child
    // conditions leave the copies at indexes 1 and 2.
    val parentConditionCount = parentIfStatement.conditions.size
    childConditions.forEach(parentConditionList::add)
    parentIfStatement.conditions.let { conditions ->
      moveTrailingComments(parentConditionList, conditions[parentConditionCount - 1])
      childIfStatement.conditionClause?.let { conditionList ->
        moveCommentsBetween(parentCodeBlock.firstChild, childIfStatement, conditions[parentConditionCount])
        moveLeadingComments(conditionList, conditions[parentConditionCount])
      }
      childConditions.forEachIndexed { index, condition ->
        moveSurroundingComments(condition, conditions[parentConditionCount + index])
      }
    }
    childIfStatement.conditionClause?.let { moveTrailingComments(it, parentConditionList) }
    childIfStatement.codeBlock?.let {
      // Everything between the inner block's braces is inserted after the inner `if`, and then
      // that `if` is deleted.
      parentCodeBlock.addRangeAfter(it.firstChild?.nextSibling, it.lastChild?.prevSibling, childIfStatement)
    }
    parentCodeBlock.deleteStatement(childIfStatement)
    // The caret goes to the end of the outer block's first child, the `{`.
    return parentIfStatement.codeBlock?.let {
      val result = if (format) CodeStyleManager.getInstance(it.project).reformat(it) else it
      (result as SwiftCodeBlock).firstChild?.textRange?.endOffset
    }
  }

  /**
   * Edits without reformatting and discards the offset, for callers outside the join action.
   */
  companion object {
    fun tryJoinElseIf(elseClause: SwiftElseClause, ifStatement: SwiftIfStatement) {
      createDummyHandler().tryJoinElseIf(elseClause, ifStatement, format = false)
    }

    fun tryJoinNestedIf(outerIfStatement: SwiftIfStatement, innerIfStatement: SwiftIfStatement) {
      createDummyHandler().tryJoinNestedIf(outerIfStatement, innerIfStatement, format = false)
    }

    private fun createDummyHandler() = SwiftOpenBraceJoinLinesHandler()
  }
}
