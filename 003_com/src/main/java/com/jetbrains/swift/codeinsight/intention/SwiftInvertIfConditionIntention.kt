/*
 * Inverts an if statement whose condition has a single clause: the then-block and the else branch
 * swap places, and then the condition is negated. Only a plain expression or an availability check
 * qualifies, so other condition kinds and conditions with several clauses are not offered. invoke
 * copies the then-block, puts the else content in its place, adds an else clause if there is none,
 * fills that clause with the copy and finally rewrites the condition. Comparisons are flipped by
 * SwiftNegateComparisonIntention, other expressions go through negateExpression, and availability
 * checks switch between available and unavailable.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.inspections.removeParenthesesIfUnnecessary
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftAvailabilityCondition
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory

class SwiftInvertIfConditionIntention : SwiftIntentionAction<SwiftIfStatement>("intention.invert.if.statement") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftIfStatement? {
    // The caret element must be a direct child of the if statement.
    val statement = element.parent as? SwiftIfStatement ?: return null

    val condition = statement.conditionClause?.conditionList?.singleOrNull() ?: return null

    return if (condition is SwiftExpressionCondition || condition is SwiftAvailabilityCondition) statement
    else null
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftIfStatement) {
    val ifBlock = target.codeBlock ?: return
    val condition = target.conditionClause?.conditionList?.single()
    // If no replacement block can be built, this returns before any edit is made.
    val elseBlockToReplaceIf = target.elseClause.codeBlockFromElseClause(target) ?: return

    // The copy is taken first because replace removes the original then-block from the tree.
    val ifBlockCopy = ifBlock.copy()
    ifBlock.replace(elseBlockToReplaceIf)

    if (target.elseClause == null) {
      val emptyElseClause: SwiftElseClause? = SwiftPsiElementFactory.getInstance(project).createElseClause(target)
      target.addAfter(emptyElseClause, target.lastChild)
    }

    val elseClause: SwiftElseClause? = target.elseClause
    // The else clause holds either a nested if or a block, and the copied then-block replaces
    // whichever is there.
    val blockElement: SwiftPsiElement? = (elseClause?.ifStatement ?: elseClause?.codeBlock) as SwiftPsiElement?
    blockElement?.replace(ifBlockCopy)

    when (condition) {
      is SwiftExpressionCondition -> {
        val expression = condition.firstChild as? SwiftExpression ?: return
        // Unnecessary parentheses are dropped first so that a comparison inside, as in `if (a <
        // b)`, is recognised.
        val expressionWithoutParens = expression.removeParenthesesIfUnnecessary() ?: return

        val binaryExpression = (expressionWithoutParens as? SwiftComplexOperatorExpression)
          ?.resolveLogicalExpression() as? SwiftLogicalBinaryExpression

        // A logical binary expression whose operator the comparison intention accepts is rewritten
        // in place; anything else is negated as a whole.
        if (binaryExpression != null &&
            SwiftNegateComparisonIntention.isApplicable(binaryExpression.`operator`.operatorSign)) {
          SwiftNegateComparisonIntention.apply(binaryExpression)
        } else {
          negateExpression(expressionWithoutParens, null)
        }
      }
      // Change available/unavailable
      is SwiftAvailabilityCondition -> {
        val node = condition.node
        // The keyword is the second child node of the availability condition.
        val keyword = node.firstChildNode.treeNext
        val newText = if (keyword.text == "available") "unavailable" else "available"
        // The new identifier leaf is added before the old keyword and the old one is then removed,
        // so `#available(...)` becomes `#unavailable(...)` and the reverse.
        node.addLeaf(SwiftParserTypes.IDENTIFIER, newText, keyword)
        node.removeChild(keyword)
      }
    }
  }

  /**
   * Builds the block that will replace the then-branch, taken from the existing else branch.
   */
  private fun SwiftElseClause?.codeBlockFromElseClause(context: SwiftPsiElement): SwiftCodeBlock? {
    // Without an else clause the if branch is replaced by an empty block
    if (this == null) return SwiftPsiElementFactory.getInstance(context.project).createCodeBlock(context)
    // A copy is taken because the original block stays in the else clause until invoke replaces
    // it.
    if (this.codeBlock != null) return this.codeBlock!!.copy() as SwiftCodeBlock
    // An `else if` is wrapped as a whole in a new block, so `else if c {}` becomes `{ if c {} }`.
    if (this.ifStatement != null) {
      return SwiftPsiElementFactory.getInstance(context.project)
        .createCodeBlock(this.ifStatement!!)
        .apply {
          this.addStatementAfter(this@codeBlockFromElseClause.ifStatement!!, null)
        }
    }

    // An else clause with neither a block nor an if yields null, which makes invoke stop.
    return null
  }
}
