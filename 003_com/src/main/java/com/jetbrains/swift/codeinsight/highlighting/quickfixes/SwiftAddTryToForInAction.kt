/*
 * Low-priority error-handling action that adds a try to a for-in statement: the caret element
 * itself if it is one, otherwise the nearest for-in statement that encloses it.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.psi.SwiftForInStatement

class SwiftAddTryToForInAction : ErrorHandlingAction<SwiftForInStatement>("intention.add.try.to.iteration"), LowPriorityAction {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement) =
    element.parentOfType<SwiftForInStatement>(true)

  override fun invoke(project: Project, editor: Editor, target: SwiftForInStatement) {
    target.addTry()
  }
}
