/*
 * Reports an empty parenthesized argument list on a call that also has trailing closures, such as
 * `f() { }`, and offers a quick fix that deletes those parentheses. The visitor only looks at
 * lists whose direct parent is a SwiftCall, and the fix removes the whole argument list element it
 * is handed.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftVisitor

class SwiftUnnecessaryArgumentListInspection : SwiftInspection() {

  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor = object : SwiftVisitor() {

    override fun visitParenthesizedArgumentList(argumentList: SwiftParenthesizedArgumentList) {
      // Lists not directly under a call are skipped, since the trailing closures are read from
      // that call.
      val call = argumentList.parent as? SwiftCall<*> ?: return

      // Both conditions must hold: `f()` without a trailing closure is not reported, and neither
      // is `f(x) { }`, whose list is not empty.
      if (argumentList.argumentList.isEmpty() && call.trailingClosureArgumentList.isNotEmpty()) {
        holder.registerProblem(argumentList,
                               SwiftBundle.message("inspection.unnecessary.argument.list.error"),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               SwiftRemoveUnnecessaryArgumentListQuickFix)
      }
    }
  }

  object SwiftRemoveUnnecessaryArgumentListQuickFix : SwiftQuickFixWithIntentionAction<SwiftArgumentList>(SwiftArgumentList::class.java,
                                                                                                          "inspection.unnecessary.argument.list.fix") {

    override fun invoke(target: SwiftArgumentList) = target.delete()

  }

}
