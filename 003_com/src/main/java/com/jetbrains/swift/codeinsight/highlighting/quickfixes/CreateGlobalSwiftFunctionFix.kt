/*
 * Offers a quick fix that declares a global function for an unresolved call, leaving the
 * declaration building and template work to the function-from-usage base class.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind

class CreateGlobalSwiftFunctionFix(call: SwiftCallExpression, name: String) :
  CreateSwiftFunctionFromUsage(call, name, SwiftDeclarationKind.globalFunction), IntentionAction {
  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // A reference with a qualifier names a member of something, so this global fix is hidden
    // before the inherited checks run.
    if (hasQualifier()) return false
    return super.isAvailable(project, editor, file)
  }
}
