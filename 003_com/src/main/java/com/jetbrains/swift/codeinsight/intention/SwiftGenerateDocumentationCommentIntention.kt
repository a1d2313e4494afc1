/*
 * Offers an intention on a callable Swift declaration that has no doc comment yet: it inserts a
 * generated documentation comment directly in front of the declaration and then moves the caret
 * into it. Finding the declaration is left to the documentation provider, and the comment text and
 * caret placement come from the SwiftGenerateDocumentationComment interface.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.lang.documentation.SwiftCodeDocumentationProvider
import com.jetbrains.swift.lang.documentation.SwiftGenerateDocumentationComment
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

internal class SwiftGenerateDocumentationCommentIntention : SwiftIntentionAction<SwiftCallableDeclaration<*>>(
  "intention.generate.documentation.comment"), LowPriorityAction, SwiftGenerateDocumentationComment {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftCallableDeclaration<*>? {
    val declaration = SwiftCodeDocumentationProvider().findDocumentableDeclaration(element)
    // A declaration that already has a doc comment is rejected, so the intention is not offered
    // there.
    if (declaration != null && !declaration.hasDocComment) return declaration
    return null
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftCallableDeclaration<*>) {
    val docComment = generateDocumentationComment(target)
    val parent = target.parent
    // The comment goes into the declaration's parent, just before the declaration, and the caret
    // is moved only after this insertion.
    SwiftPsiUtil.addBefore(parent, docComment, target)
    moveCaretInsideDocumentationComment(editor, target)
  }
}
