/*
 * Offers a high-priority quick fix that declares a local variable for an unresolved reference, but
 * only for an unqualified reference that has a local context to declare it in.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftReferenceExpression

class CreateLocalSwiftVariableFix(referenceExpression: SwiftReferenceExpression, name: String) :
  CreateSwiftVariableFromUsage(referenceExpression, name, SwiftDeclarationKind.localVariable), IntentionAction, HighPriorityAction {
  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    if (hasQualifier()) return false
    // With no local context for the reference there is nowhere to put a local declaration, so the
    // fix is withheld.
    if (getLocalContext(referenceElement) == null) return false
    return super.isAvailable(project, editor, file)
  }
}
