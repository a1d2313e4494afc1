/*
 * A quick fix that implements the missing members of the type declaration around the given
 * element. Its message carries the count of missing members. When applied, it passes the whole
 * containing file, not the type itself, to the implement-members handler.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.lang.generate.handlers.SwiftImplementMembersActionHandler
import com.jetbrains.swift.psi.SwiftTypeDeclaration

class SwiftImplementMembersAction(count: Int) : SwiftIntentionAction<SwiftTypeDeclaration>(
    "intention.implement.members.implement.missing", count) {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftTypeDeclaration? {
    // Finds the nearest enclosing type declaration, excluding the element itself, or null when
    // there is none.
    return PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java)
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftTypeDeclaration) {
    SwiftImplementMembersActionHandler.invoke(project, editor, target.containingFile)
  }

}
