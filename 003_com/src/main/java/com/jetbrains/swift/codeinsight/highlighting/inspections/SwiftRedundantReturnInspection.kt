/*
 * Flags return statements that SwiftReturnUtil judges redundant and offers a quick fix that
 * removes the return while keeping any returned expression. The visitor reports each such
 * statement, and the fix either replaces the statement with its expression or deletes it.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftVisitor

class SwiftRedundantReturnInspection : SwiftInspection() {

  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor = object : SwiftVisitor() {

    override fun visitReturnStatement(returnStatement: SwiftReturnStatement) {
      if (!SwiftReturnUtil.isRedundant(returnStatement)) return

      // The problem is anchored on the statement's first child, not the whole statement, so only
      // that leading element is highlighted as unused.
      holder.registerProblem(returnStatement.firstChild,
                             SwiftBundle.message("inspection.redundant.return.error"),
                             ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                             SwiftRemoveRedundantReturnQuickFix
      )
    }
  }

  object SwiftRemoveRedundantReturnQuickFix : SwiftQuickFixWithIntentionAction<SwiftReturnStatement>(
      SwiftReturnStatement::class.java, "inspection.redundant.return.fix") {

    public override fun invoke(target: SwiftReturnStatement) {
      val expression = target.expression
      // With a value, as in `return x`, the statement is replaced by `x`; a bare `return` has
      // nothing to keep, so the statement is deleted.
      if (expression != null) target.replaceWithStatement(expression, true) else target.delete()
    }

  }
}
