/*
 * Offers a high-priority quick fix that creates a Swift method from a call. It is available only
 * when the call is qualified or sits inside a type declaration; otherwise it is unavailable
 * whatever the base checks say.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind

class CreateSwiftMethodFix(call: SwiftCallExpression, name: String)
  : CreateSwiftFunctionFromUsage(call, name, SwiftDeclarationKind.method), IntentionAction, HighPriorityAction {

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // The base availability check runs only after this context test passes.
    if (hasQualifier() || getTypeDeclarationContext(referenceElement) != null) {
      return super.isAvailable(project, editor, file)
    }
    return false
  }
}
