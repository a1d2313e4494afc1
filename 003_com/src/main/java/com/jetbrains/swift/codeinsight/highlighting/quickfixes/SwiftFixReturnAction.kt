/*
 * A quick fix that sets a callable's declared result type from the value it returns. Its message
 * is built at construction from the callable's name, or "<unnamed>", and from the type as rendered
 * by ReturnTypeTextBuilder. findTargetElement picks the enclosing return statement or implicitly
 * returning expression. invoke then finds the callable, asks SwiftFixReturnHighlightingVisitor for
 * a suggested type, and writes that type.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.highlighting.SwiftFixReturnHighlightingVisitor
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject

class SwiftFixReturnAction(callable: SwiftCallableDeclaration<*>, type: SwiftType) : SwiftIntentionAction<PsiElement>(
    "intention.wrong.return.type.fix", callable.name ?: "<unnamed>", format(type, callable)
) {

  companion object {
    private fun format(type: SwiftType, place: PsiElement): String {
      // The type must be a non-null SwiftTypeObject; any other value makes the cast or the
      // assertion throw.
      return ReturnTypeTextBuilder(place).build((type as SwiftTypeObject?)!!)
    }
  }

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): PsiElement? {
    val statement = SwiftPsiImplUtil.findContainingStatement(element)
    // Only explicit returns and implicitly returning expressions qualify; any other statement
    // gives null.
    return if (statement is SwiftReturnStatement
        || statement is SwiftExpression && SwiftReturnUtil.isImplicitlyReturningExpression(statement, false)
    ) statement
    else null
  }

  override fun invoke(project: Project, editor: Editor, target: PsiElement) {

    val callable = SwiftFixReturnHighlightingVisitor.findCallable(target) ?: return
    // The callable, the returned expression and the suggested type can each be missing; any one of
    // them absent ends the call with no edit.
    val type = SwiftFixReturnHighlightingVisitor.suggestReturnType(returningExpression(target) ?: return, callable) ?: return
    callable.updateResultType(type)
  }

  private fun returningExpression(target: PsiElement): SwiftExpression? {
    return when (target) {
      is SwiftReturnStatement -> target.expression
      is SwiftExpression -> target
      else -> null
    }
  }

}
