/*
 * Offers a low-priority quick fix that declares a global variable for an unresolved reference,
 * using the variable-from-usage base class, and hides itself whenever the reference carries a
 * qualifier.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftReferenceExpression

class CreateGlobalSwiftVariableFix(referenceExpression: SwiftReferenceExpression, name: String) :
  CreateSwiftVariableFromUsage(referenceExpression, name, SwiftDeclarationKind.globalVariable), IntentionAction, LowPriorityAction {
  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // This is checked first, so a qualified reference never reaches the inherited availability
    // test.
    if (hasQualifier()) return false
    return super.isAvailable(project, editor, file)
  }
}
