/*
 * Flags instance `self` expressions that `isRedundant` reports, greying them out like unused
 * symbols, and attaches a quick fix that removes them. The fix acts on the parent node of the
 * flagged `self`, so what it rewrites depends on where that `self` sits.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.types.isRedundant

class SwiftUnnecessarySelfQualifierInspection : SwiftInspection() {
  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor = object : SwiftVisitor() {
    override fun visitInstanceSelfExpression(selfExpression: SwiftInstanceSelfExpression) {
      if (selfExpression.isRedundant()) {
        holder.registerProblem(selfExpression,
                               SwiftBundle.message("inspection.unnecessary.self.error"),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               SwiftRemoveUnnecessarySelfQualifierQuickFix)
      }
    }
  }

  object SwiftRemoveUnnecessarySelfQualifierQuickFix : SwiftQuickFixWithIntentionAction<SwiftInstanceSelfExpression>(SwiftInstanceSelfExpression::class.java, "inspection.unnecessary.self.fix") {
    public override fun invoke(target: SwiftInstanceSelfExpression) {
      val parent = target.parent
      // A qualified-self parent is replaced by the bare instance `self` it wraps.
      if (parent is SwiftQualifiedSelfExpression) {
        parent.replaceWithExpression(target)
      }
      else if (parent is SwiftReferenceExpression) {
        // Dropping the qualifier turns `self.foo` into `foo`; any other parent leaves the tree
        // untouched.
        parent.qualifier = null
      }
    }
  }
}
