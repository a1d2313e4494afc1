/*
 * Handles the inline action for Swift variables declared by an identifier pattern:
 * canInlineElement accepts only inlinable declarations, and inlineElement builds the declaration
 * data and a refactoring bound to the reference at the caret, then shows an options dialog for
 * them.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.refactoring.inline.SwiftInlineActionHandler

class SwiftInlineVariableActionHandler : SwiftInlineActionHandler() {
  override fun canInlineElement(element: PsiElement): Boolean {
    return element is SwiftIdentifierPattern
      && canInlineSwiftVariableDeclaration(element)
  }

  override fun inlineElement(
    project: Project,
    editor: Editor,
    element: PsiElement
  ) {
    if (element !is SwiftIdentifierPattern) return
    // Null when the caret is not on a reference; the refactoring gets it as is.
    val currentReference = TargetElementUtil.findReference(editor)
    val declaration = SwiftInlineVariableDeclarationData(element)
    val refactoring = SwiftInlineVariableRefactoring(
      declaration,
      currentReference
    )
    val dialog = SwiftInlineVariableOptionsDialog(refactoring, editor, project)
    dialog.show()
  }
}
