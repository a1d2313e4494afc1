/*
 * Editor action that handles each caret with no selection in a Swift file. It finds the callable
 * declaration at or just after the caret and, if that declaration has no documentation comment
 * yet, inserts a generated one before it and moves the caret inside, using the defaults from
 * SwiftGenerateDocumentationComment.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.codeInsight.actions.MultiCaretCodeInsightAction
import com.intellij.codeInsight.actions.MultiCaretCodeInsightActionHandler
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

internal class SwiftGenerateDocumentationCommentAction : MultiCaretCodeInsightAction(), SwiftGenerateDocumentationComment {
  override fun getHandler(): MultiCaretCodeInsightActionHandler =
    object : MultiCaretCodeInsightActionHandler() {
      val docProvider: SwiftCodeDocumentationProvider = SwiftCodeDocumentationProvider()

      override fun invoke(project: Project, editor: Editor, caret: Caret, file: PsiFile) {
        if (caret.hasSelection() || file !is SwiftFile) return
        val element = file.findElementAt(caret.offset) ?: return
        // When the provider finds nothing, falls back to the next non-whitespace element, so a
        // caret on blank space before a declaration still works; any other kind of element ends
        // the action.
        val target = docProvider.findDocumentableDeclaration(element)
                     ?: PsiTreeUtil.skipWhitespacesForward(element) as? SwiftCallableDeclaration<*>
                     ?: return

        if (!target.hasDocComment) {
          SwiftPsiUtil.addBefore(target.parent, generateDocumentationComment(target), target)
          moveCaretInsideDocumentationComment(editor, target)
        }
      }
    }

}
