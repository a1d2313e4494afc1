/*
 * Quick fix that unwraps an optional by moving the statement that uses it into an if statement
 * that binds it. The expression is first replaced by a reference to the suggested binding name.
 * Then the statement holding that reference is swapped for the if statement and reinserted inside
 * the if statement's code block.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitFix
import com.jetbrains.swift.psi.SwiftConditionClauseOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil

internal class SwiftUnwrapOptionalWithIfLetFix(
  fixGroup: SwiftSourceKitFix.FixGroup,
) : SwiftUnwrapOptionalFix(fixGroup, "intention.unwrap.with.if.let") {
  override fun insertOptionalBindingStatement(statement: SwiftConditionClauseOwner,
                                              targetExpression: SwiftExpression): SwiftConditionClauseOwner? {
    // Only if statements are handled; any other clause owner yields null before anything is
    // edited.
    if (statement !is SwiftIfStatement) return null

    val project = targetExpression.project

    val optionalBindingReference = SwiftPsiElementFactory.getInstance(project).createReferenceExpression(
      name = firstSuggestedName,
      argumentLabels = listOf(),
      context = targetExpression,
    )

    // The reference replaces the target in place, and the statement that now contains it is the
    // one to be moved; if no such statement is found, the fix gives up.
    val containingStatement = SwiftPsiImplUtil.findContainingStatement(targetExpression.replaceWithExpression(optionalBindingReference))
      ?: return null

    val ifStatement = containingStatement.replaceWithStatement(statement, false) as SwiftIfStatement

    // The rewritten original statement is added after the sibling preceding the block's last
    // child, so it lands just before that last child.
    ifStatement.codeBlock?.addStatementAfter(containingStatement, ifStatement.codeBlock?.lastChild?.prevSibling)

    return ifStatement
  }

  override fun createClauseOwner(factory: SwiftPsiElementFactory, targetExpression: SwiftExpression): SwiftConditionClauseOwner =
    factory.createIfStatement(targetExpression)
}
