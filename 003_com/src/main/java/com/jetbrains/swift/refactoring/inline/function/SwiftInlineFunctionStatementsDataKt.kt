/*
 * Rewrites a body's statements in place before they are moved to a call site. It strips return
 * statements and may collapse a lone return into its expression.
 */
@file:JvmName("SwiftInlineFunctionStatementsDataKt")

package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatementOwner

internal fun normalizeStatements(statementOwner: SwiftStatementOwner, beforeCount: Int, refData: SwiftInlineFunctionReferenceData) {
  // Unless the call site re-returns, every return statement is deleted together with its
  // expression, so a `return x` disappears entirely.
  if (!refData.isReReturn) {
    // Remove return statements
    statementOwner.statements.filterIsInstance<SwiftReturnStatement>().forEach { it.delete() }
  }

  // Remove void return
  statementOwner.statements.lastOrNull()?.let {
    if (it is SwiftReturnStatement && it.expression == null) {
      it.delete()
    }
  }

  // When nothing precedes the body, a lone `return expr` becomes a copy of expr, so the body reads
  // as a bare expression.
  if (beforeCount == 0) {
    // function body contains only return statement
    val singleStmt = statementOwner.statements.singleOrNull() as? SwiftReturnStatement
    if (singleStmt != null) {
      singleStmt.expression?.let { it.copy() as SwiftExpression }?.let { singleExpr ->
        singleStmt.replaceWithStatement(singleExpr, false)
      }
    }
  }
}
