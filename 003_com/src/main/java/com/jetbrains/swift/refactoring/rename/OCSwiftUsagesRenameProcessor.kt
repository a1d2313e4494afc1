package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.jetbrains.swift.psi.SwiftPsiElement

/**
 * Picks the element a rename of an Objective-C element that Swift code uses starts from.
 */
class OCSwiftUsagesRenameProcessor {
  /**
   * For an Objective-C element, the element the rename processor registered for it renames in its place (null when it
   * refuses); a Swift element is its own.
   */
  fun substitute(element: PsiElement, editor: Editor): PsiElement? =
    if (element is SwiftPsiElement) element
    else RenamePsiElementProcessor.forElement(element).substituteElementToRename(element, editor)
}
