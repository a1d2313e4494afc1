/*
 * Pairs a reference that is assigned to with the value it is assigned, and finds the enclosing
 * statement and statement owner when constructed, exiting with NotPartOfStatement if either is
 * missing.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.refactoring.inline.SwiftInlineError

internal class SwiftInlineVariableAssignedExpression(
  val reference: SwiftReferenceExpression,
  val expression: SwiftExpression
) {
  val containingStatement: SwiftStatement =
    SwiftPsiImplUtil.findContainingStatement(reference) ?: SwiftInlineError.NotPartOfStatement.exit()

  /**
   * withSelf lets the reference itself count as the owner.
   */
  val statementOwner = reference
    .parentOfType<SwiftStatementOwner>(
      withSelf = true
    ) ?: SwiftInlineError.NotPartOfStatement.exit()
}
