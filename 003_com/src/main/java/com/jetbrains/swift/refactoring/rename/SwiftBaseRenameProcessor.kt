/*
 * Common base for Swift rename processors that keeps the two search options of the rename dialog
 * in the global SwiftRefactoringSettings instead of per element.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenamePsiElementProcessor

abstract class SwiftBaseRenameProcessor : RenamePsiElementProcessor() {

  /**
   * The element argument is ignored, so a choice made while renaming one element carries over to
   * every later rename that reads these settings.
   */
  override fun isToSearchInComments(element: PsiElement): Boolean {
    return SwiftRefactoringSettings.instance.renameSearchInComments
  }

  override fun setToSearchInComments(element: PsiElement, enabled: Boolean) {
    SwiftRefactoringSettings.instance.renameSearchInComments = enabled
  }

  override fun isToSearchForTextOccurrences(element: PsiElement): Boolean {
    return SwiftRefactoringSettings.instance.renameSearchForTextOccurrences
  }

  override fun setToSearchForTextOccurrences(element: PsiElement, enabled: Boolean) {
    SwiftRefactoringSettings.instance.renameSearchForTextOccurrences = enabled
  }
}
