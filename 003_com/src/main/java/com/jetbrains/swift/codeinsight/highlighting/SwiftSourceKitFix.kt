/*
 * Serves as a base for fixes that work both as intentions and as local quick fixes, with
 * subclasses supplying apply(PsiElement). All fixes built with one FixGroup share it, so once any
 * of them is applied, isAvailable turns false for the whole group.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.lang.findTargetElement

abstract class SwiftSourceKitFix(fixGroup: FixGroup) : IntentionAction, LocalQuickFix {

  class FixGroup {
    internal var invalidated = false
  }

  /**
   * Marked so the preview copy of the fix keeps the same group object.
   */
  @FileModifier.SafeFieldForPreview
  private val fixGroup: FixGroup = fixGroup

  abstract fun apply(element: PsiElement)

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    return !fixGroup.invalidated
  }

  /**
   * The platform runs the fix in a write action, so apply may change PSI directly.
   */
  override fun startInWriteAction(): Boolean {
    return true
  }

  final override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    apply(descriptor.psiElement)
    fixGroup.invalidated = true
  }

  open fun apply(editor: Editor, file: PsiFile) {
    // Does nothing when no target element is found at the caret.
    apply(findTargetElement(editor, file) ?: return)
  }

  final override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    apply(editor, file)
    // Only real files invalidate the group, so applying to a preview copy leaves the fix
    // available.
    if (file.isPhysical) {
      fixGroup.invalidated = true
    }
  }
}
