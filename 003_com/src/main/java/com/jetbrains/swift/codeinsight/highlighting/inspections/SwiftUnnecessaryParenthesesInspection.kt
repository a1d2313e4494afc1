/*
 * Reports parenthesized expressions that takeIfUnnecessary accepts, and offers a quick fix with
 * two entry points. From the editor, the fix starts at the target element and climbs through the
 * enclosing parenthesized expressions. It then removes the parentheses of the innermost one that
 * is unnecessary. From a reported problem, it instead collects every parenthesized expression
 * inside the target, including the target itself. It then strips each one whose parentheses are
 * still unnecessary when it is reached.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import java.util.LinkedList
import com.jetbrains.swift.lang.findTargetElement

class SwiftUnnecessaryParenthesesInspection : SwiftInspection() {

  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor = object : SwiftVisitor() {

    override fun visitParenthesizedExpression(o: SwiftParenthesizedExpression) {
      o.takeIfUnnecessary()?.let { registerProblem(it) }
    }

    private fun registerProblem(expression: SwiftParenthesizedExpression) {
      holder.registerProblem(expression, SwiftBundle.message("inspection.unnecessary.parentheses.error"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                             SwiftUnnecessaryParenthesesQuickFix)
    }

  }

  object SwiftUnnecessaryParenthesesQuickFix :
      SwiftQuickFixWithIntentionAction<SwiftParenthesizedExpression>(
          SwiftParenthesizedExpression::class.java,
          "inspection.unnecessary.parentheses.fix"
      ) {

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
      val target = findTargetElement(editor, file) ?: return
      val initialExpression: SwiftParenthesizedExpression? =
          SwiftPsiUtil.nonStrictParentOfType(target, SwiftParenthesizedExpression::class)
      // The sequence begins at the target element's own parenthesized expression, or the nearest
      // one around it. It steps strictly outward, so the first match is the innermost unnecessary
      // pair. For example, in `((a))` the inner pair is tested before the outer one.
      val innerMostExpression = generateSequence(initialExpression) {
        PsiTreeUtil.getParentOfType(it, SwiftParenthesizedExpression::class.java, true)
      }.firstOrNull { it.takeIfUnnecessary() != null }

      innerMostExpression?.let { it.removeParentheses() }
    }

    override fun invoke(target: SwiftParenthesizedExpression) {
      val parentheses = LinkedList<SwiftParenthesizedExpression>()

      // Calling super before add records children first, so nested expressions appear in the list
      // before the ones that enclose them.
      target.accept(object : SwiftRecursiveVisitor() {
        override fun visitParenthesizedExpression(o: SwiftParenthesizedExpression) {
          super.visitParenthesizedExpression(o)
          parentheses.add(o)
        }
      })

      // Necessity is checked again for each entry at removal time, after the earlier removals have
      // already changed the tree.
      for (parenthesis in parentheses) {
        parenthesis.removeParenthesesIfUnnecessary()
      }
    }

  }

}
