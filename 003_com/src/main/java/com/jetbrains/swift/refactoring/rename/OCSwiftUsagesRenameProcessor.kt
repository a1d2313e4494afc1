package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenamePsiElementProcessor

/**
 * Picks the element a rename of an Objective-C element that Swift code uses starts from.
 */
class OCSwiftUsagesRenameProcessor {
  /** The element the rename processor registered for [element] renames in its place, or null when it refuses. */
  fun substitute(element: PsiElement, editor: Editor): PsiElement? =
    RenamePsiElementProcessor.forElement(element).substituteElementToRename(element, editor)
}
